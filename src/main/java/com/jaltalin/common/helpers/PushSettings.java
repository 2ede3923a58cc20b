/*
 * Singleton holding one user choice, whether push notifications are enabled, in the default
 * SharedPreferences of a Context that setContext must supply before either accessor runs. When
 * nothing has been stored the flag reads true, so push counts as enabled until the user turns it
 * off; SessionManager checks it after login before registering.
 */
package com.jaltalin.common.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PushSettings {
    private static PushSettings instance = new PushSettings();

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public static PushSettings getInstance() {
        return instance;
    }

    private PushSettings() {
    }

    public boolean isPushEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean("USER_ENABLED_PUSH_NOTIFICATIONS", true);
    }

    public void setPushEnabled(boolean value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("USER_ENABLED_PUSH_NOTIFICATIONS", value);
        editor.apply();
    }
}
