/*
 * Holds one shared instance, created eagerly when the class loads, carrying an enabled flag and
 * the current BaseActivity; callers share this state through getInstance, and nothing here
 * synchronizes access to it.
 */
package com.jaltalin.common.helpers;

import com.jaltalin.common.activities.BaseActivity;

public class AppState {

    private boolean enabled;
    private BaseActivity currentActivity;

    private static AppState instance = new AppState();

    private AppState() {
    }

    public static AppState getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return  enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(BaseActivity currentActivity) {
        this.currentActivity = currentActivity;
    }
}
