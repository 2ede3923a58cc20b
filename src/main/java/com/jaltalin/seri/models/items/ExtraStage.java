package com.jaltalin.seri.models.items;

public class ExtraStage extends StageBase
{
    /**
     * Fixes the view type at 5; list index and title stay at their defaults.
     */
    public ExtraStage()
    {
        setViewType(5);
    }
}
