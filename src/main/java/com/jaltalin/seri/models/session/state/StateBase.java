package com.jaltalin.seri.models.session.state;

public abstract class StateBase
{
    private int position;
    private int viewType;

    public int getViewType()
    {
        return viewType;
    }

    /**
     * Does not touch position, so callers that place the row must call setPosition before this.
     */
    public void setViewType(int viewType) {

        this.viewType = viewType;
    }

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position) {

        this.position = position;
    }
}
