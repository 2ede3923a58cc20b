package com.jaltalin.seri.models.session.state;

public class CounterState extends StateBase
{
    private boolean locked;
    private boolean flagged;
    private int count;

    /**
     * View type starts at 0. Flagged and locked are fixed here; only count changes later.
     */
    public CounterState(boolean flagged, int count, boolean locked)
    {
        super();
        setViewType(0);
        this.flagged = flagged;
        this.count = count;
        this.locked = locked;
    }

    public boolean isFlagged()
    {
        return flagged;
    }

    public boolean isLocked() { return locked; }

    public int getCount()
    {
        return count;
    }

    /**
     * Passing true lowers count by one and false raises it: from 5, adjustCount(true) gives 4.
     */
    public void adjustCount(boolean up)
    {
        count = up ? count - 1 : count + 1;
    }
}
