package com.jaltalin.seri.models.items;

public class LastStage extends StageBase
{
    /**
     * Fixes the view type at 4; list index starts at 0 and title null.
     */
    public LastStage()
    {
        setViewType(4);
    }
}
