package com.jaltalin.seri.models.session.state;

public class IdleState extends StateBase
{
    /**
     * Leaves view type and position at their int default of 0.
     */
    public IdleState()
    {
        super();
    }
}
