/*
 * Supplies the Seri notification icon as the small icon for notifications built by the shared
 * NotificationExtender.
 */
package com.jaltalin.seri.gcm;

import com.betano.strike.R;
import com.jaltalin.common.notification.NotificationExtender;

public class OneSignalExtender extends NotificationExtender {

    @Override
    protected int getSmallIconResId() {
        return R.drawable.ic_seri_notifications;
    }
}
