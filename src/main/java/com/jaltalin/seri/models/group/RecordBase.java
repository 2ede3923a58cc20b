/*
 * Base for group records, giving each a view type, a position and a name. Name is protected so
 * subclasses can assign it directly.
 */
package com.jaltalin.seri.models.group;

public class RecordBase
{
    private int viewType;
    private int position;
    protected String name;

    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }

    public void setName(String name) { this.name = name; }
    public String getName() { return name; }

    public void setViewType(int viewType) { this.viewType = viewType; }
    public int getViewType() { return viewType; }
}
