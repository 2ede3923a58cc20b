/*
 * Counts started activities and reports only the edges: going from 0 to 1 calls
 * AppStateManager.onForeground, and going from 1 to 0 calls onBackground. init must run before
 * getInstance is used, since instance stays null until then. The detector keeps only the count;
 * the foreground flag and the listeners live in AppStateManager.
 */
package com.jaltalin.common.helpers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells the app's foreground and background transitions from the activities' lifecycle: the
 * first activity started brings the app to the foreground, the last one stopped (other than for a
 * configuration change) sends it to the background. The transitions drive AppStateManager, which
 * keeps the flag and the listeners.
 */
public class ForegroundDetector implements Application.ActivityLifecycleCallbacks {

    private static ForegroundDetector instance;
    /**
     * Activities started and not yet stopped; it never goes below zero.
     */
    private int startedActivities;

    public interface Listener extends AppStateManager.ForegroundListener {
    }

    private ForegroundDetector() {
    }

    // Each application gets its own detector, counting from no started activity.
    public static void init(Application application) {
        instance = new ForegroundDetector();
        application.registerActivityLifecycleCallbacks(instance);
    }

    public static ForegroundDetector getInstance() {
        return instance;
    }

    // Keyed by the listener's class, so a screen added again replaces its earlier listener
    // instead of piling up.
    public void addListener(Listener listener) {
        AppStateManager.getInstance().addListener(listener.getClass().getName(), listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        // Only the first start reports. When one activity opens another, the new one starts before
        // the old one stops, so the count goes 1, 2, 1 and nothing is reported.
        if (startedActivities == 1) {
            AppStateManager.getInstance().onForeground(SessionManager.getInstance());
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count at zero if a stop arrives without a matching start.
        if (startedActivities > 0) startedActivities--;
        // A stop caused by a configuration change such as rotation does not report background,
        // since the activity is recreated straight away.
        if (startedActivities == 0 && !activity.isChangingConfigurations()) {
            AppStateManager.getInstance().onBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
