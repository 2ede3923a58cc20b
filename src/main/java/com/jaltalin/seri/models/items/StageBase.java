package com.jaltalin.seri.models.items;

/**
 * Each subclass fixes count in its constructor. Title has no setter here, so only subclasses
 * assign it.
 */
public abstract class StageBase
{
    private int step;
    private int count;
    protected String title;

    public int getStep()
    {
        return step;
    }

    public void setStep(int step)
    {
        this.step = step;
    }

    public String getTitle()
    {
        return title;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public int getCount()
    {
        return count;
    }
}
