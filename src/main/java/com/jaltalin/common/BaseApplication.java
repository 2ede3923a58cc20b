/*
 * Sets up process-wide services once when the app starts, and hands out a single cached analytics
 * tracker. onCreate starts crash reporting, initialises the shared helpers and config, and gives
 * the application context to the singleton helpers. It then records the version code and makes
 * sure an RSA key pair exists; a failure in either of these last two steps is only logged.
 * getTracker is synchronized and replaces its cached tracker when the requested id differs from
 * the id saved in the config.
 */
package com.jaltalin.common;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.AppSettings;
import com.jaltalin.common.helpers.ForegroundDetector;
import com.jaltalin.common.helpers.AppStateManager;
import com.jaltalin.common.helpers.ConfigManager;
import com.jaltalin.common.helpers.LocaleHelper;
import com.jaltalin.common.helpers.PushSettings;
import com.jaltalin.common.security.AndroidIdCipher;
import com.jaltalin.common.security.KeyStoreRsaHelper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

abstract public class BaseApplication extends Application {
    Context context;
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;

        // Crash reporting starts before the other setup steps, so failures in them can be
        // reported.
        Fabric.with(this, new Crashlytics());

        AppHelper.init(this);

        ConfigManager.getInstance().refreshConfig();
        AppHelper.initCookies();
        AppStateManager.getInstance().setContext(context);
        AppSettings.getInstance().setContext(context);
        AndroidIdCipher.getInstance().setContext(context);
        PushSettings.getInstance().setContext(context);
        ForegroundDetector.init(this);
        try {
            com.jaltalin.common.url.Validators.versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            KeyStoreRsaHelper.ensureKeyPair(context);
        } catch (Exception ex) {
            AppHelper.logException(ex);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped with the saved locale here, before onCreate runs, so
        // application resources resolve in that locale.
        super.attachBaseContext(LocaleHelper.getLocalizedContext(base));
        MultiDex.install(this);
    }

    /**
     * Example: an empty id returns null without touching the cache. A first call with "A" creates
     * a tracker and saves "A", and a later "A" reuses it. A call with "B" while "A" is saved
     * builds a new tracker and saves "B". If the saved id is empty, the cached tracker is returned
     * whatever id is passed.
     */
    synchronized public Tracker getTracker(String trackingId) {
        if (!AppHelper.isNotEmpty(trackingId)) {
            return null;
        }

        final String savedId = ConfigManager.getInstance().getGAnalyticsId();

        // A new tracker is created when the tracking id differs from the saved one
        if (tracker == null || (AppHelper.isNotEmpty(savedId) && !savedId.equals(trackingId))) {
            GoogleAnalytics analyticsInstance = GoogleAnalytics.getInstance(this);
            tracker = analyticsInstance.newTracker(trackingId);

            ConfigManager.getInstance().setGAnalyticsId(trackingId);
        }

        return tracker;
    }
}
