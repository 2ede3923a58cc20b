package com.jaltalin.seri.views.contracts;

/**
 * Adds two boolean toggles to the base screen.
 */
public interface SeriScreenWithToggles extends SeriScreen {

    void setFirstToggle(boolean toggle);

    void setSecondToggle(boolean toggle);

}
