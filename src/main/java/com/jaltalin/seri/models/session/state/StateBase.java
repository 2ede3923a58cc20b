package com.jaltalin.seri.models.session.state;

public abstract class StateBase
{
    private int previous;
    private int current;

    public int getCurrent()
    {
        return current;
    }

    /**
     * Does not touch previous, so callers that keep history must call setPrevious before this.
     */
    public void setCurrent(int current) {

        this.current = current;
    }

    public int getPrevious()
    {
        return previous;
    }

    public void setPrevious(int previous) {

        this.previous = previous;
    }
}
