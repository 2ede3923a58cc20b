package com.onesignal;

/**
 * Stand-in for the OneSignal push SDK's (3.x) received-notification result, which no registry
 * serves: what NotificationExtenderService.onNotificationProcessing is handed.
 */
public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
}
