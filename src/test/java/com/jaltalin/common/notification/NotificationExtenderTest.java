/*
 * Drives OneSignalExtender's onNotificationProcessing with hand-built payloads and checks where
 * each push ends up, depending on the app's state. With the app in the background a push becomes a
 * system notification. With an activity in front it becomes a dialog, unless the payload's
 * additional data carries an "__a" entry or the keyguard is locked; in those cases it is posted as
 * a notification. Activity lifecycles are driven through Robolectric controllers, and each test
 * that opens a screen closes it in a finally block, so the next test starts with the app in the
 * background.
 */
package com.jaltalin.common.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.jaltalin.common.activities.FinishActivity;
import com.jaltalin.seri.gcm.OneSignalExtender;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationExtenderTest {

    /**
     * Fills only title, body and additionalData; a null additionalData stands for a push with no
     * extra fields.
     */
    private static OSNotificationReceivedResult push(String title, String body, JSONObject additionalData) {
        OSNotificationReceivedResult result = new OSNotificationReceivedResult();
        result.payload = new OSNotificationPayload();
        result.payload.title = title;
        result.payload.body = body;
        result.payload.additionalData = additionalData;
        return result;
    }

    /**
     * The test application's NotificationManager, whose Robolectric shadow records every posted
     * notification.
     */
    private static NotificationManager notifications() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    @Test
    public void aPushWhileTheAppIsAwayIsPostedAsANotificationThatOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // The user opened the app and left it.
        Robolectric.buildActivity(FinishActivity.class).setup().pause().stop();
        // setupService creates the service and runs its onCreate before it is handed a push.
        NotificationExtender extender = Robolectric.setupService(OneSignalExtender.class);

        // Every case in this class expects true, whether the push ends as a notification or as a
        // dialog.
        assertTrue(extender.onNotificationProcessing(push("Day 3 is open", "Answer today's questions", null)));

        Notification notification = shadowOf(notifications()).getNotification(0);
        assertNotNull(notification);
        assertEquals("gml", notification.getChannelId());
        assertEquals("Day 3 is open", shadowOf(notification).getContentTitle());
        assertEquals("Answer today's questions", shadowOf(notification).getContentText());
        // getSavedIntent unwraps the PendingIntent, so the check sees the intent that tapping the
        // notification would fire.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        // Only the components are compared: the notification must open the activity that the
        // package's launch intent names.
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), opens.getComponent());
    }

    @Test
    public void inViewAPushShowsAsADialogUnlessItCarriesAnAction() throws Exception {
        // setup runs create, start, resume and visible, so the app counts as in view for the
        // pushes below.
        ActivityController<FinishActivity> screen = Robolectric.buildActivity(FinishActivity.class).setup();
        try {
            NotificationExtender extender = Robolectric.setupService(OneSignalExtender.class);

            assertTrue(extender.onNotificationProcessing(push("Day 3 is open", "Answer today's questions", null)));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Answer today's questions", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // Showing the dialog posts nothing to the notification manager.
            assertEquals(0, shadowOf(notifications()).size());

            // Same text, but with an "__a" entry: now the push is posted even with the screen in
            // view, and its value travels as the intent's "action" extra.
            assertTrue(extender.onNotificationProcessing(push("Day 3 is open", "Answer today's questions", new JSONObject().put("__a", "seri/1"))));
            // Index 0 is this push, because the dialog case above posted nothing.
            Notification notification = shadowOf(notifications()).getNotification(0);
            assertEquals("seri/1", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("action"));
        } finally {
            // The app's foreground state outlives the test: leave the app in the background.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void inViewWithTheScreenLockedAPushIsPosted() {
        ActivityController<FinishActivity> screen = Robolectric.buildActivity(FinishActivity.class).setup();
        try {
            // The activity stays resumed, so the locked keyguard is the only reason the push is
            // posted instead of shown.
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
            NotificationExtender extender = Robolectric.setupService(OneSignalExtender.class);

            assertTrue(extender.onNotificationProcessing(push("Day 3 is open", "Answer today's questions", null)));
            assertEquals("Answer today's questions", shadowOf(shadowOf(notifications()).getNotification(0)).getContentText());
            // No dialog was shown at any point in this test.
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            screen.pause().stop().destroy();
        }
    }
}
