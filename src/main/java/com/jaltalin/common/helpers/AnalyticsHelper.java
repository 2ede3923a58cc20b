/*
 * Sends Firebase Analytics data only when the default Firebase app exists and AppHelper has a
 * context; otherwise each call returns silently. logUserTerritory sets the user_territory user
 * property and then goes through logEvent to record a ChangeUserProperty event carrying the same
 * value, so that event repeats the same availability checks.
 */
package com.jaltalin.common.helpers;

import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {

    static void logUserTerritory(String userTerritory){

        if (isFirebaseUnavailable()) return;

        if (AppHelper.getContext() == null) return;

        if (AppHelper.isNotEmpty(userTerritory)) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppHelper.getContext());

            //Log user state
            mFirebaseAnalytics.setUserProperty("user_territory", userTerritory);
            Bundle params = new Bundle();
            params.putString("userProperty", userTerritory);
            logEvent("ChangeUserProperty", params);

        }
    }

    public static void logEvent(String eventName, Bundle bundle){

        if (isFirebaseUnavailable()) return;

        if (AppHelper.getContext() == null) return;

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppHelper.getContext());
        mFirebaseAnalytics.logEvent(eventName,bundle);

    }

    /**
     * FirebaseApp.getInstance throws IllegalStateException when the default app was never
     * initialized; that case is logged and treated as unavailable, as is a null result.
     */
    private static boolean isFirebaseUnavailable(){
        boolean isUnavailable = false;
        FirebaseApp defaultFirebaseApp = null;
        try {
            defaultFirebaseApp = FirebaseApp.getInstance(FirebaseApp.DEFAULT_APP_NAME);
            if (defaultFirebaseApp == null){
                isUnavailable = true;
            }
        } catch (IllegalStateException e) {
            AppHelper.log("FIREBASE:::","NOT Initialized");
            isUnavailable = true;
        }
        return isUnavailable;
    }
}
