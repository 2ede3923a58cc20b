/*
 * Multibet settings: one flag for whether multibets are enabled, another for whether they can be
 * placed, and a nested set of three amounts.
 */
package com.jaltalin.common.models.sportsbook;

public class MultibetConfigDto {
    private boolean mbe;
    private boolean mbpe;
    /**
     * getAmounts returns null until setAmounts has run.
     */
    private AmountsDto amt;

    public boolean isMultibetEnabled() {
        return mbe;
    }

    public void setMultibetEnabled(boolean multibetEnabled) {
        this.mbe = multibetEnabled;
    }

    public boolean isMultibetPlacementEnabled() {
        return mbpe;
    }

    public void setMultibetPlacementEnabled(boolean multibetPlacementEnabled) {
        this.mbpe = multibetPlacementEnabled;
    }

    public AmountsDto getAmounts() {
        return amt;
    }

    public void setAmounts(AmountsDto amounts) {
        this.amt = amounts;
    }
}
