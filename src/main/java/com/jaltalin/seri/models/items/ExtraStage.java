package com.jaltalin.seri.models.items;

public class ExtraStage extends StageBase
{
    /**
     * Fixes count at 5; step and title stay at their defaults.
     */
    public ExtraStage()
    {
        setCount(5);
    }
}
