/*
 * Registers this device with the app's server for push notifications, using OneSignal ids.
 * initOneSignal starts the SDK once the server config holds a key. When OneSignal reports both a
 * player id and a registration token, they are stored and registerIfChanged sends them. A hash of
 * the last username plus the player id, kept in default preferences under LAST_HASH, lets later
 * checked calls skip a repeat registration, and unregisterUser clears it. userId and pushToken
 * live only in memory, so tryRegister starts OneSignal again until a player id arrives.
 */
package com.jaltalin.common.helpers;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;

import com.android.volley.VolleyError;
import com.jaltalin.common.AppResources;
import com.jaltalin.common.api.ApiService;
import com.jaltalin.common.models.BaseResponse;
import com.jaltalin.common.models.options.PushNotificationOptions;
import com.onesignal.OneSignal;

import java.util.ArrayList;

public class PushNotificationHelper {

    private static PushNotificationHelper instance = new PushNotificationHelper();
    private final String lastHashKey = "LAST_HASH";
    private int retryCount = 0;
    private String pushToken;
    private String userId;
    private String deviceModel = Build.MODEL;
    private ArrayList<String> pendingRegistrations;

    public static PushNotificationHelper getInstance() {
        return instance;
    }

    private PushNotificationHelper() {

    }

    /**
     * Returns without effect when there is no context, no server config or an empty OneSignal key.
     * The None option stops OneSignal from showing its own notifications while the app is in
     * focus.
     */
    public void initOneSignal() {
        if(AppHelper.getContext() == null || ConfigManager.getInstance().getServerConfig() == null ||
                !AppHelper.isNotEmpty(ConfigManager.getInstance().getServerConfig().getOneSignalKey())) {
            return;
        }
        OneSignal.init(AppHelper.getContext(), AppHelper.getString(AppResources.Strings.gproject_id), ConfigManager.getInstance().getServerConfig().getOneSignalKey());
        OneSignal.setInFocusDisplaying(OneSignal.OSInFocusDisplayOption.None);

        OneSignal.IdsAvailableHandler idsHandler = new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {

                // The token is stored even when the ids are incomplete, but registration waits
                // until both are present.
                pushToken = registrationId;
                if(AppHelper.isNotEmpty(userId) && AppHelper.isNotEmpty(pushToken)) {
                    setUserId(userId);
                    registerIfChanged(true);
                }
            }
        };

        OneSignal.idsAvailable(idsHandler);
    }

    /**
     * Each call without a user id increments retryCount. After four such calls every later call
     * returns here, because the reset below is never reached. With force the registration is sent
     * even when the username and player id pair is unchanged.
     */
    public void tryRegister(boolean force) {
        if(!isNotificationsEnabled() || retryCount > 3 || !SessionManager.getInstance().isLoggedIn()) {
                return;
        }
        if(!AppHelper.isNotEmpty(getUserId())) {
            initOneSignal();
            retryCount++;
        }
        else {
            // force true turns the hash check off; false keeps it.
            registerIfChanged(!force);
            retryCount = 0;
        }
    }

    /**
     * Sends only when a player id exists, the in-app push setting is on and system notifications
     * are enabled. For example, username user1 and player id p1 hash md5("user1p1"). If that
     * equals the saved hash and checkHashChanged is true, nothing is sent. A null saved hash never
     * matches, so the first checked call goes through.
     */
    private void registerIfChanged(boolean checkHashChanged) {
        String playerId = getUserId();
        String currentLoginHash = AppHelper.md5(String.format("%s%s", SessionManager.getInstance().getLastUsername(), playerId));
        boolean ok = AppHelper.isNotEmpty(playerId) && PushSettings.getInstance().isPushEnabled();
        ok = ok && isNotificationsEnabled();
        ok = ok && (!checkHashChanged || !currentLoginHash.equals(getLastHash()));
        if(!ok) {
           return;
        }

        // The hash is saved before the request completes, so a checked call meanwhile is skipped.
        // A failed request clears it, so later hash-checked calls send the registration again.
        saveLastHash(currentLoginHash);
        PushNotificationOptions options = new PushNotificationOptions(pushToken, playerId, 4, deviceModel);
        new ApiService<>().registerPush(options, new ResponseCallback<BaseResponse<Object>>() {
            @Override
            public void onResponse(BaseResponse<Object> response) {
                AppHelper.log("PushNotification", "User Registered");
            }
        }, new ResponseCallback<VolleyError>() {
            @Override
            public void onResponse(VolleyError error) {
                AppHelper.log("PushNotification", "User Registration Error");
                saveLastHash("");
            }
        });
    }

    /**
     * The push-registered flag and the last registration hash are cleared before the server call,
     * so a later hash-checked registration of the same pair is sent again. pendingRegistrations is
     * dropped only on success, and errors are ignored.
     */
    public void unregisterUser() {
        String userId = getUserId();
        if (!AppHelper.isNotEmpty(userId) || !isNotificationsEnabled()) {
            return;
        }

        PushNotificationOptions options = new PushNotificationOptions(userId, 4);
        SessionManager.setPushRegistered(false);
        saveLastHash("");
        new ApiService<>().unregisterPush(options, new ResponseCallback<BaseResponse<Object>>() {
            @Override
            public void onResponse(BaseResponse<Object> response) {
                pendingRegistrations = null;
            }
        }, new ResponseCallback<VolleyError>() {
            @Override
            public void onResponse(VolleyError response) {
            }
        });
    }

    /**
     * Returns null while no player id is known.
     */
    PushNotificationOptions createPushOptions() {
        String userId = getUserId();
        if (!AppHelper.isNotEmpty(userId)) {
            return null;
        }

        return new PushNotificationOptions(userId, 4);
    }

    /**
     * Reads the system-level notification switch for this app, not the in-app push setting that
     * registerIfChanged also checks.
     */
    public boolean isNotificationsEnabled() {
        return NotificationManagerCompat.from(AppHelper.getContext()).areNotificationsEnabled();
    }

    private String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns null when no hash has ever been saved.
     */
    private String getLastHash() {
        return PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext()).getString(lastHashKey, null);
    }

    void saveLastHash(String md5Hash) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(lastHashKey, md5Hash);
        editor.apply();
    }
}
