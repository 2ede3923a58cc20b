/*
 * A state row of view type 2 holding a list of ChoiceEntry and an expanded flag. The list is null
 * until setEntries and is kept by reference, not copied.
 */
package com.jaltalin.seri.models.session.state;

import java.util.ArrayList;

public class ListState extends StateBase
{
    private ArrayList<ChoiceEntry> entries;
    private boolean expanded;

    public ListState()
    {
        super();
        setViewType(2);
    }

    public ArrayList<ChoiceEntry> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<ChoiceEntry> entries) {
        this.entries = entries;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
