/*
 * Singleton that asks ConfigManager to resolve the territory for a country code and then acts on
 * the outcome. On success it calls the held LocationCallback, if there is one. On failure a toast
 * says the residence location could not be determined, and the activity exits the app.
 */
package com.jaltalin.common.helpers;

import com.jaltalin.common.AppResources;
import com.jaltalin.common.activities.BaseActivity;

public class LocationHelper {

    private static LocationHelper instance = new LocationHelper();
    private final String recentLocationTimeKey = "RECENT_LOCATION_TIME";
    private boolean pending = false;
    private LocationCallback callback = null;

    public interface LocationCallback {
        void onLocation();
    }

    private LocationHelper() {

    }

    public static LocationHelper getInstance() {
        return instance;
    }

    /**
     * Removes the stored recent-location time from the default shared preferences; if the key is
     * absent, nothing changes.
     */
    public void clearRecentLocation() {
        PreferenceUtils.removeValue(AppHelper.getContext(), recentLocationTimeKey);
    }

    public void requestLocation(final BaseActivity activity, final String countryCode) {
        final Runnable exitRunnable = new Runnable() {
            @Override
            public void run() {
                AppHelper.showAppToast(AppHelper.getString(AppResources.Strings.splash___residence_location_not_determined));
                activity.exitApp();
            }
        };

        final Runnable callbackRunnable = new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onLocation();
                }
            }
        };

        ConfigManager.getInstance().resolveTerritory(activity, 0, countryCode, true, AppHelper.getProductName(), callbackRunnable, exitRunnable);
    }
}
