package com.jaltalin.seri.models.items;

/**
 * Each subclass fixes viewType in its constructor. Title has no setter here, so only subclasses
 * assign it.
 */
public abstract class StageBase
{
    private int listIndex;
    private int viewType;
    protected String title;

    public int getListIndex()
    {
        return listIndex;
    }

    public void setListIndex(int listIndex)
    {
        this.listIndex = listIndex;
    }

    public String getTitle()
    {
        return title;
    }

    public void setViewType(int viewType)
    {
        this.viewType = viewType;
    }

    public int getViewType()
    {
        return viewType;
    }
}
