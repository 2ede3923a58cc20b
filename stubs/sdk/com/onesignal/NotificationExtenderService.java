package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the OneSignal push SDK's (3.x) extender service, which no registry serves: a plain
 * Android Service whose subclass is handed each received push in onNotificationProcessing and
 * returns true when it has shown the push itself. The SDK's delivery of pushes to the service is
 * not stood in for: whoever drives the service (a test) creates it and calls
 * onNotificationProcessing with the push.
 */
public abstract class NotificationExtenderService extends Service {

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
