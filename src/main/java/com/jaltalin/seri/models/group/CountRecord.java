package com.jaltalin.seri.models.group;

/**
 * Adds a count beside the inherited name; nothing links the two.
 */
public class CountRecord extends RecordBase
{
    private int count;

    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
}
