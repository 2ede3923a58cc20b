package com.jaltalin.seri.views.contracts;

/**
 * Adds three boolean toggles; the parameter names carry no contract.
 */
public interface SeriScreenWithThreeToggles extends SeriScreen {

    void setFirstToggle(boolean isFriends);

    void setSecondToggle(boolean isGlobal);

    void setThirdToggle(boolean isTop3);
}
