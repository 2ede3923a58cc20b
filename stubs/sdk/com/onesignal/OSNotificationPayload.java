package com.onesignal;

import org.json.JSONObject;

/**
 * Stand-in for the OneSignal push SDK's (3.x) notification payload, which no registry serves: the
 * parts of a received push that NotificationExtender reads.
 */
public class OSNotificationPayload {
    public String title;
    public String body;
    public JSONObject additionalData;
}
