/*
 * Reports visibility through two checks that a caller combines: the static foreground flag read
 * from AppStateManager, and the instance method isScreenLocked, which asks the keyguard service.
 */
package com.jaltalin.common.helpers;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Whether the user can see the app: in the foreground (AppStateManager's flag, driven by
 * ForegroundDetector) and the screen not locked.
 */
public class AppVisibility {

    private static AppVisibility instance = new AppVisibility();

    private AppVisibility() {
    }

    public static AppVisibility getInstance() {
        return instance;
    }

    public static boolean isForeground() {
        return AppStateManager.getInstance().isInForeground();
    }

    public boolean isScreenLocked() {
        KeyguardManager keyguardManager = (KeyguardManager) AppHelper.getContext().getSystemService(Context.KEYGUARD_SERVICE);
        // A missing keyguard service counts as not locked.
        return keyguardManager != null && keyguardManager.isKeyguardLocked();
    }
}
