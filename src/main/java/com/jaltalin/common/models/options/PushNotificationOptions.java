/*
 * Request options for push notification calls. Each of the four constructors fills a different
 * subset of fields and leaves the rest null.
 */
package com.jaltalin.common.models.options;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class PushNotificationOptions {
    String deviceToken;
    String did;
    Integer prv;
    Integer p;
    String dn;
    String eid;
    ArrayList<String> detail;
    Integer nid;

    /**
     * Chains to the device-id-and-priority constructor, then adds the token and device name and
     * fixes prv at 2. The other constructors leave prv null.
     */
    public PushNotificationOptions(String deviceToken, String deviceId, Integer priority, String deviceName) {
        this(deviceId, priority);

        this.deviceToken = deviceToken;
        this.dn = deviceName;
        this.prv = 2;
    }

    public PushNotificationOptions(String deviceId,Integer priority) {
        this.did = deviceId;
        this.p = priority;
    }

    public PushNotificationOptions(String deviceId,String eventId) {
        this.did = deviceId;
        this.eid = eventId;
    }

    public PushNotificationOptions(String deviceId, ArrayList<String> detail, Integer notificationId) {
        this.did = deviceId;
        this.nid = notificationId;
        this.detail = detail;
    }
}
