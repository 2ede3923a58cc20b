package com.jaltalin.seri.models.items;

public class LastStage extends StageBase
{
    /**
     * Fixes count at 4; step starts at 0 and title null.
     */
    public LastStage()
    {
        setCount(4);
    }
}
