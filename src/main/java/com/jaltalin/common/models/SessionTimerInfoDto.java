/*
 * Holds a message string and a reality-check flag, and maps itself into the inherited mModelMap.
 */
package com.jaltalin.common.models;

import com.jaltalin.common.helpers.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SessionTimerInfoDto extends BaseModelDto {
    private String m;
    private boolean isRealityCheck;

    /**
     * Rebuilds the map from the current message and flag. On failure the exception is logged and
     * the previous map remains, or a new empty one if there was none.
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
     * Returns the stored message, which is null until setMessage is called.
     */
    public String getMessage() {
        return m;
    }

    public void setMessage(String message) {
        this.m = message;
    }
}
