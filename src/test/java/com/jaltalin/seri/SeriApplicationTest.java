/*
 * Checks that the application Robolectric creates from the manifest starts its services and that
 * each one then answers. Crash reporting must log its start with no throwable, the analytics
 * tracker must come back as one instance per id, a Firebase event must reach the log, and
 * activating Facebook must initialise the SDK and store the app id in preferences. The log checks
 * read ShadowLog, so they rest on the exact tags and message openings these libraries write.
 */
package com.jaltalin.seri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.Tracker;
import com.jaltalin.common.helpers.AnalyticsHelper;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.ConfigManager;
import com.jaltalin.common.helpers.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SeriApplicationTest {

    /**
     * True when any message under the tag begins with the given text; matching only the start lets
     * the check pass whatever details a library appends after it.
     */
    private static boolean logged(String tag, String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) return true;
        }
        return false;
    }

    @Test
    public void startRunsThroughCrashReportingAndTheTrackerFirebaseAndFacebookJoin() {
        SeriApplication app = (SeriApplication) RuntimeEnvironment.getApplication();
        assertTrue(logged("Fabric", "Initializing Crashlytics"));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics")) {
            assertEquals("no exception at start: " + item.throwable, null, item.throwable);
        }

        Tracker tracker = app.getTracker("UA-1234-1");
        assertNotNull(tracker);
        // assertSame proves a second call with the same id hands back the very same Tracker rather
        // than a new one.
        assertSame(tracker, app.getTracker("UA-1234-1"));
        assertEquals("UA-1234-1", ConfigManager.getInstance().getGAnalyticsId());

        Bundle params = new Bundle();
        params.putString("userProperty", "GB");
        AnalyticsHelper.logEvent("ChangeUserProperty", params);
        assertTrue(logged("FirebaseAnalytics", "Event ChangeUserProperty"));

        AppHelper.activateFacebook("123456789012345", true);
        assertTrue(FacebookSdk.isInitialized());
        assertEquals("123456789012345", FacebookSdk.getApplicationId());
        assertEquals("123456789012345", PreferenceUtils.getString(app, "facebookId", null));
    }
}
