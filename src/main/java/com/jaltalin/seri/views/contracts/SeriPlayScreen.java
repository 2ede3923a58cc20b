package com.jaltalin.seri.views.contracts;

/**
 * Register screen; shows each field's error and the loader.
 */
public interface SeriPlayScreen extends SeriScreen {

    void showEmailError();

    void showPasswordError();

    void showAgeError(boolean missing);

    void showMobileError(boolean missing);

    void setLoading(boolean loading);

    void showUsernameError();
}
