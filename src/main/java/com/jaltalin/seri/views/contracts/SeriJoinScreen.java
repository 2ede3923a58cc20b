package com.jaltalin.seri.views.contracts;

/**
 * Join screen; reports the joining, joined and failed states and sets a status label.
 */
public interface SeriJoinScreen extends SeriScreen {

    void showJoining();

    void showJoined();

    void showFailed();

    void setStatus(boolean isLoading, String selected);

    void setFirstToggle(boolean toggle);

    /**
     * Sets the visible label text.
     */
    void setLabel(String streamTitle);

    void setSecondToggle(boolean toggle);

    void setThirdToggle(boolean toggle);

    void onRegisterStateUpdated();

}
