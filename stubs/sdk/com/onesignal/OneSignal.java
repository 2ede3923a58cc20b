package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the OneSignal push SDK (3.x API), which no registry serves. init records the app
 * id; idsAvailable hands the handler, on the main thread, this device's player id and push token.
 * Both are made on the device (random UUIDs) the first time and kept in the shared preferences
 * file "OneSignal", as the SDK keeps its own. Nothing reaches a network.
 */
public class OneSignal {
    private static final String TAG = "OneSignal";
    private static Context appContext;

    public enum OSInFocusDisplayOption {
        /**
         * Only None exists here, while OneSignal also offers InAppAlert and Notification.
         */
        None
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static void init(Context context, String googleProjectNumber, String oneSignalAppId) {
        appContext = context.getApplicationContext();
        Log.i(TAG, "init app " + oneSignalAppId + ", sender " + googleProjectNumber);
    }

    public static void setInFocusDisplaying(OSInFocusDisplayOption displayOption) {
        Log.i(TAG, "In-focus display: " + displayOption);
    }

    public static void idsAvailable(final IdsAvailableHandler handler) {
        if (appContext == null) {
            Log.w(TAG, "idsAvailable before init");
            return;
        }
        SharedPreferences prefs = appContext.getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
        final String userId = idFor(prefs, "player_id");
        // Never null here, while in OneSignal registrationId is null when push registration fails,
        // so callers must still allow null.
        final String registrationId = idFor(prefs, "push_token");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.idsAvailable(userId, registrationId);
            }
        });
    }

    private static String idFor(SharedPreferences prefs, String key) {
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }
}
