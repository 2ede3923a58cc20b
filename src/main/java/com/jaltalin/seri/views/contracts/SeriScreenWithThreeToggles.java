package com.jaltalin.seri.views.contracts;

/**
 * Adds the loader and the errors of the phone and username fields.
 */
public interface SeriScreenWithThreeToggles extends SeriScreen {

    void setLoading(boolean loading);

    void showPhoneError(boolean missing);

    void showUsernameError(boolean invalid);
}
