/*
 * Holds session timer settings: an enabled flag, an interval, a timeout in seconds, a check
 * interval and a timed-out flag. All are plain fields with accessors, and only getCheckInterval
 * changes the value it returns. initModelMap maps the object into the inherited mModelMap.
 */
package com.jaltalin.common.models;

import com.jaltalin.common.helpers.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SessionTimerConfigurationDto extends BaseModelDto {
    int in;
    int to;
    int ci;
    boolean isTimedOut;
    boolean e;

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

    public boolean isEnabled() {
        return e;
    }

    public void setEnabled(boolean isEnabled) {
        this.e = isEnabled;
    }

    public int getInterval() {
        return in;
    }

    public void setInterval(int interval) {
        this.in = interval;
    }

    public int getTimeOutSeconds() {
        return to;
    }

    public void setTimeOutSeconds(int timeOutSeconds) {
        this.to = timeOutSeconds;
    }

    /**
     * Returns the stored value times 1000, so setCheckInterval(30) makes this return 30000. Stored
     * values above 2147483 overflow int in the multiplication.
     */
    public int getCheckInterval() {
        return ci*1000;
    }

    public void setCheckInterval(int checkInterval) {
        this.ci = checkInterval;
    }

    public boolean isTimedOut() {
        return isTimedOut;
    }

    /**
     * The timed-out state is plain data here; nothing in this class sets it from the other values.
     */
    public void setTimedOut(boolean timedOut) {
        isTimedOut = timedOut;
    }
}
