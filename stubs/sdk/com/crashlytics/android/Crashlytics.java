package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics SDK, which no registry serves: breadcrumbs, caught exceptions and
 * the user's name and id go to the device log under the tag "Crashlytics" instead of a crash
 * report; nothing reaches a network.
 */
public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        // Logs even before Fabric.with runs, while Crashlytics ignores such calls until its kit is
        // started.
        Log.w(TAG, "Non-fatal exception", throwable);
    }

    public static void setUserName(String name) {
        Log.d(TAG, "User name: " + name);
    }

    public static void setUserIdentifier(String identifier) {
        Log.d(TAG, "User identifier: " + identifier);
    }
}
