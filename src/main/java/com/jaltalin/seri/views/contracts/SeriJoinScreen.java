package com.jaltalin.seri.views.contracts;

/**
 * Login screen; opens the screens around the login and shows its errors, title and loader.
 */
public interface SeriJoinScreen extends SeriScreen {

    void openRegisterForm();

    void openForgotPassword();

    void restartHome();

    void showFieldError(boolean onUsername, String message);

    void openPasswordReset(boolean locked);

    /**
     * Opens the account page at the given url.
     */
    void openMyAccount(String url);

    void setLoading(boolean loading);

    void setTitleVisible(boolean visible);

    void hideKeyboard();

}
