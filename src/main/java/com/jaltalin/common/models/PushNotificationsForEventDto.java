/*
 * Represents one push notification option for an event: a string id, a description and whether the
 * customer is subscribed. Besides the accessors it has the shared initModelMap, which replaces the
 * inherited mModelMap with AppHelper.toMap(this) and recurses into nested models.
 */
package com.jaltalin.common.models;

import com.jaltalin.common.helpers.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PushNotificationsForEventDto extends BaseModelDto {

    String i;
    String d;
    boolean s;

    /**
     * With only strings and a boolean here, the recursion finds no BaseModelDto or ArrayList
     * values. If toMap throws, the exception is logged and mModelMap keeps its earlier value.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void initModelMap() {
        if (mModelMap == null) {
            mModelMap = new HashMap<>();
        }
        try {
            mModelMap = AppHelper.toMap(this);
            for (Map.Entry<String, Object> pair : mModelMap.entrySet()) {
                if (pair.getValue() != null && pair.getValue() instanceof BaseModelDto) {
                    ((BaseModelDto) pair.getValue()).initModelMap();
                }
                else if (pair.getValue() instanceof ArrayList && pair.getValue() != null) {
                    for (Object obj : (ArrayList) pair.getValue()) {
                        if (obj instanceof BaseModelDto) {
                            ((BaseModelDto) obj).initModelMap();
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            AppHelper.logException(ex);
        }
    }

    public String getPushNotificationId() {
        return i;
    }

    public void setPushNotificationId(String pushNotificationId) {
        this.i = pushNotificationId;
    }

    public String getPushNotificationDescription() {
        return d;
    }

    public void setPushNotificationDescription(String pushNotificationDescription) {
        this.d = pushNotificationDescription;
    }

    /**
     * The id here is a String, unlike MessageDto's int id. Subscription defaults to false.
     */
    public boolean isCustomerSubscribed() {
        return s;
    }

    public void setCustomerSubscribed(boolean customerSubscribed) {
        this.s = customerSubscribed;
    }
}
