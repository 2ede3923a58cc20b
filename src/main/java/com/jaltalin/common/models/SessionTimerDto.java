/*
 * Holds the same timer fields as SessionTimerConfigurationDto, plus a nested
 * SessionTimerConfigurationDto and a reality-check flag. Its own timer fields and the nested
 * object's fields are separate and are not kept in sync. initModelMap maps this object and then,
 * where the map holds the nested configuration as a value, calls its initModelMap too.
 */
package com.jaltalin.common.models;

import com.jaltalin.common.helpers.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SessionTimerDto extends BaseModelDto {
    private SessionTimerConfigurationDto stc;
    int in;
    int to;
    int ci;
    boolean isTimedOut;
    boolean e;
    private boolean isRealityCheck;

    /**
     * This is the only class here where the first recursive branch can apply: a non-null nested
     * configuration gets its own map, and a null one is skipped by the null test.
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

    /**
     * Returns the nested object itself; it is null until setSessionTimerConfiguration is called.
     */
    public SessionTimerConfigurationDto getSessionTimerConfiguration() {
        return stc;
    }

    public void setSessionTimerConfiguration(SessionTimerConfigurationDto sessionTimerConfiguration) {
        this.stc = sessionTimerConfiguration;
    }

    public boolean isRealityCheck() {
        return isRealityCheck;
    }

    public void setRealityCheck(boolean realityCheck) {
        isRealityCheck = realityCheck;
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
     * Uses this object's own stored value, not the nested configuration's. Both classes multiply
     * by 1000, so 15 becomes 15000.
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

    public void setTimedOut(boolean timedOut) {
        isTimedOut = timedOut;
    }

}
