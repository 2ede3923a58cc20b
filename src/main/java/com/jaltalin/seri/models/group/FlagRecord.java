package com.jaltalin.seri.models.group;

/**
 * Adds a single flag to the inherited view type, position and name.
 */
public class FlagRecord extends RecordBase
{
    private boolean flagged;

    public boolean isFlagged() { return flagged; }
    public void setFlagged(boolean flag) { flagged = flag; }
}
