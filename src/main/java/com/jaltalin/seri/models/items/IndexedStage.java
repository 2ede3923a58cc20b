/*
 * A stage of view type 2 that knows its place in a run of fixed length, with a relative day and a
 * timestamp. Unlike StageBase, it exposes a title setter.
 */
package com.jaltalin.seri.models.items;

public class IndexedStage extends StageBase
{
    private int position;
    private int relativeDay;
    private int length;
    private long timestamp;

    public IndexedStage(int steps)
    {
        this.length = steps;
        setViewType(2);
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public int getRelativeDay()
    {
        return relativeDay;
    }

    public void setRelativeDay(int relativeDay)
    {
        this.relativeDay = relativeDay;
    }

    /**
     * With length 5, position 4 is last; with length 1, position 0 is both first and last.
     */
    public boolean isLast()
    {
        return position == length-1;
    }

    public boolean isFirst()
    {
        return position == 0;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
