package com.jaltalin.seri.models.group;

public class RecordBase
{
    private int index;
    private int total;
    /**
     * Protected so subclasses can write the name directly, bypassing setName.
     */
    protected String name;

    public int getTotal() { return total; }
    public void setTotal(int total) { this.total = total; }

    public void setName(String name) { this.name = name; }
    public String getName() { return name; }

    public void setIndex(int index) { this.index = index; }
    public int getIndex() { return index; }
}
