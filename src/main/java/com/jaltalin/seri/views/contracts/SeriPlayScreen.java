package com.jaltalin.seri.views.contracts;

/**
 * Play screen with start and end views and three toggles.
 */
public interface SeriPlayScreen extends SeriScreen {

    void showStart();

    void showEnd();

    void setFirstToggle(boolean isLoading);

    void setSecondToggle(boolean isEnded);

    void setThirdToggle(boolean didPlay);

    void clearList();
}
