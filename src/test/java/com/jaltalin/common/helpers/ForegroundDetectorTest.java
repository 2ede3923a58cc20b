/*
 * Checks ForegroundDetector's listener handling. The same listener is added three times with
 * shared counters, and one activity is taken to the background and back. Each transition is
 * counted once, and AppStateManager's foreground flag follows the activity.
 */
package com.jaltalin.common.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltalin.common.activities.FinishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ForegroundDetectorTest {

    /**
     * The two arrays are counters shared by every listener added with them. A one-element array is
     * used because the anonymous class cannot change a captured local.
     */
    private static void addCountingListener(final int[] foreground, final int[] background) {
        ForegroundDetector.getInstance().addListener(new ForegroundDetector.Listener() {
            @Override
            public void onForeground() {
                foreground[0]++;
            }

            @Override
            public void onBackground() {
                background[0]++;
            }
        });
    }

    @Test
    public void screensHearEachTransitionOnceHoweverOftenTheyAddTheirListener() {
        int[] foreground = {0};
        int[] background = {0};
        // Every screen adds its listener in onCreate: three screens, one listener kept.
        for (int i = 0; i < 3; i++) {
            // If all three added listeners were kept, every transition would be counted three
            // times.
            addCountingListener(foreground, background);
        }

        ActivityController<FinishActivity> screen = Robolectric.buildActivity(FinishActivity.class).setup();
        assertTrue(AppStateManager.getInstance().isInForeground());
        // The foreground count after the first launch is kept as a baseline, so only the return to
        // the foreground is checked exactly.
        int foregroundAtStart = foreground[0];

        screen.pause().stop();
        assertFalse(AppStateManager.getInstance().isInForeground());
        // Exactly 1 shows that a single listener heard the move to the background.
        assertEquals(1, background[0]);

        // Going back to the foreground adds one foreground event and no background event.
        screen.restart().start().resume();
        assertTrue(AppStateManager.getInstance().isInForeground());
        assertEquals(foregroundAtStart + 1, foreground[0]);
        assertEquals(1, background[0]);
        // Ends the activity's lifecycle so it does not stay open after the test.
        screen.pause().stop().destroy();
    }
}
