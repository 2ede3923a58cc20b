package com.jaltalin.seri.models.session.state;

public class CounterState extends StateBase
{
    private boolean switchable;
    private boolean regularType;
    private int seriType;

    /**
     * View type starts at 0. The regular type and switchable flags are fixed here; only the seri
     * type changes later.
     */
    public CounterState(boolean regularType, int seriType, boolean switchable)
    {
        super();
        setViewType(0);
        this.regularType = regularType;
        this.seriType = seriType;
        this.switchable = switchable;
    }

    public boolean isRegularType()
    {
        return regularType;
    }

    public boolean isSwitchable() { return switchable; }

    public int getSeriType()
    {
        return seriType;
    }

    /**
     * Passing true lowers the seri type by one and false raises it: from 4, switchSeriType(true)
     * gives 3.
     */
    public void switchSeriType(boolean previous)
    {
        seriType = previous ? seriType - 1 : seriType + 1;
    }
}
