/*
 * Handles incoming OneSignal push payloads, choosing between a system notification and an in-app
 * dialog. onNotificationProcessing reads an action from the payload's additional data via
 * extractAction. It shows a notification when the app is in the background, the screen is locked
 * or an action is present, and otherwise posts a dialog on the current activity's UI thread.
 * showNotification builds a NotificationCompat notification that opens the app's launch intent,
 * with the action passed as an extra. Subclasses only supply the small icon.
 */
package com.jaltalin.common.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.jaltalin.common.AppResources;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.AppState;
import com.jaltalin.common.helpers.AppVisibility;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONObject;

public  abstract class NotificationExtender  extends NotificationExtenderService{
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult notificationReceivedEvent) {
        if (notificationReceivedEvent == null)
            return false;

        final OSNotificationPayload payload = notificationReceivedEvent.payload;
        JSONObject additionalData = payload.additionalData;
        String action = null;

        if (additionalData != null) {
            action = extractAction(additionalData);
        }

        boolean appIsForeground = AppVisibility.isForeground();

        // A payload with additional data but no "__a" key still yields a non-empty action, at
        // least "{}", so it always takes the notification path.
        if (!appIsForeground || AppVisibility.getInstance().isScreenLocked() || (AppHelper.isNotEmpty(action))) {
            showNotification(getApplicationContext(), payload, action);
        } else {

            // App is visible and there is no action: show the message as a dialog instead
            AppState.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String body = payload.body;
                    String title = payload.title;
                    AppHelper.showDialog(AppState.getInstance().getCurrentActivity(), title, body);
                }
            });

        }

        // Returning true tells OneSignal the payload was handled here, so the SDK does not display
        // its own notification.
        return true;
    }


    /**
     * Nothing is shown when the body is empty. Any exception is logged and not rethrown.
     */
    public void showNotification(Context context, final OSNotificationPayload payload, String action) {
        try {
            final String body = payload.body;
            if (!AppHelper.isNotEmpty(body))
                return;

            final String title = payload.title;

            // This is null when the package has no launcher activity. The notification is then
            // built with no content intent.
            Intent openAppIntent = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
            if (openAppIntent != null) {

                // Without an action, the launch intent keeps its default flags and carries no
                // extra.
                if ((AppHelper.isNotEmpty(action))) {
                    openAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    openAppIntent.putExtra("action", action);
                }

            }

            // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one PendingIntent
            // and replaces its extras, so the "action" extra is always the latest one.
            PendingIntent pendingIntent = openAppIntent == null ? null : PendingIntent.getActivity(context, 0, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // This channel id must match the channel created below for Android O and later, or the
            // notification is not shown there.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "gml");
            mBuilder.setAutoCancel(true);
            // Falls back to the app label when there is no title.
            mBuilder.setContentTitle(title == null ? AppHelper.getAppLabel() : title);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setContentText( body);
            mBuilder.setColor(AppHelper.getColor(AppResources.Colors.colorPrimary));
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
            mBuilder.setSmallIcon(getSmallIconResId());


            // Vibration pattern: wait 0 ms, vibrate 300 ms, pause 200 ms, vibrate 300 ms.
            long[] pattern = {0, 300, 200, 300};
            // Set Vibrate, Sound and Light
            mBuilder.setVibrate(pattern);


            // The LED stays on for 2000 ms and off for 1000 ms, in the colour given by the first
            // argument.
            mBuilder.setLights(1728680, 2000, 1000);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


            mBuilder.setSound(soundUri);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null)
                return;
            // Channels exist only from Android O. Creating one whose id already exists leaves its
            // importance as it was.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationChannel notificationChannel = new NotificationChannel("gml", "Some title", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);

            }

            // Id 0 is fixed, so each new notification replaces the previous one instead of
            // stacking.
            notificationManager.notify(0, mBuilder.build());
        } catch (Exception ex) {
            AppHelper.logException(ex);
        }
    }

    private String extractAction(JSONObject additionalData) {
        String action = null;

        try {
            if (additionalData.has("__a")) {
                action = additionalData.getString("__a");
            } else {
                // With no "__a" key, the whole additional-data object becomes the action as a JSON
                // string.
                action = additionalData.toString();
            }
        } catch (Exception ex) {
            AppHelper.logException(ex);
        }

        return action;
    }

    /**
     * The only abstract member. It supplies the small icon resource used by showNotification.
     */
    protected  abstract  int getSmallIconResId();
}
