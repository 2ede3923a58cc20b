/*
 * A state row of view type 7 carrying a single active flag, which only setActive changes.
 */
package com.jaltalin.seri.models.session.state;

public class ActiveState extends StateBase
{
    private boolean active;

    /**
     * Starts with view type 7; active begins false.
     */
    public ActiveState()
    {
        super();
        setViewType(7);
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }
}
