/*
 * Checks two AppHelper utilities under Robolectric. Toasts appear only while an activity of the
 * app is in the foreground, and md5 writes every digest byte as two hex digits.
 */
package com.jaltalin.common.helpers;

import static org.junit.Assert.assertEquals;

import com.jaltalin.common.activities.FinishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

    @Test
    public void toastsShowWhileTheAppIsInTheForegroundOnly() {
        // setup() takes the activity through create, start and resume, so the app counts as in the
        // foreground before the first toast.
        ActivityController<FinishActivity> screen = Robolectric.buildActivity(FinishActivity.class).setup();

        AppHelper.showAppToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        AppHelper.showToast(screen.get(), "Sent");
        assertEquals("Sent", ShadowToast.getTextOfLatestToast());

        // After pause and stop no screen is in the foreground. showAppToast then shows nothing,
        // and the latest toast is still "Sent".
        screen.pause().stop();
        AppHelper.showAppToast("Nobody sees this");
        assertEquals("Sent", ShadowToast.getTextOfLatestToast());
        screen.destroy();
    }

    /**
     * The expected string has 32 hex digits, two for each of the digest's 16 bytes. Formatting
     * that dropped a byte's leading zero would give a shorter string and fail the comparison.
     */
    @Test
    public void md5KeepsTheLeadingZeroOfEachByte() {
        // The push hash of user "alice" and player "p1": its digest holds the bytes 0x02 and 0x04.
        assertEquals("61e2e218e04decd6cbb02704e7c34c33", AppHelper.md5("alicep1"));
    }
}
