package com.jaltalin.seri.views.contracts;

/**
 * Adds the loader and the error codes of the old and new password fields to the base screen.
 */
public interface SeriScreenWithCounters extends SeriScreen {

    void setLoading(boolean loading);

    void showOldPasswordError(int code);

    void showNewPasswordError(int code);

}
