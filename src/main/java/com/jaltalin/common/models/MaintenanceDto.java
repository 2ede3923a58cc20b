/*
 * Holds a maintenance notice: a title and body, plus start and stop values kept as Long objects.
 * As a BaseModelDto, it rebuilds mModelMap in initModelMap before building maps for nested DTOs.
 */
package com.jaltalin.common.models;

import com.jaltalin.common.helpers.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MaintenanceDto extends BaseModelDto {

    String t;
    String b;
    /**
     * Long rather than long, so either value may be null when unset, and unboxing without a check
     * throws NullPointerException.
     */
    Long df;
    Long dt;

    @Override
    public void initModelMap() {
        if (mModelMap == null)
            mModelMap = new HashMap<String, Object>();

        try {
            mModelMap = AppHelper.toMap(this);

            // Nested BaseModelDto values, and the BaseModelDto items of ArrayList values, build
            // their own maps; others are left alone.
            for(Map.Entry<String, Object> entry : mModelMap.entrySet()) {
                if (entry.getValue() != null && entry.getValue() instanceof BaseModelDto) {
                    ((BaseModelDto) entry.getValue()).initModelMap();
                } else if (entry.getValue() instanceof ArrayList
                        && entry.getValue() != null) {
                    for (Object item : (ArrayList) entry.getValue()) {
                        if (item instanceof BaseModelDto) {
                            ((BaseModelDto) item).initModelMap();
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            // Logged and swallowed.
            AppHelper.logException(e);
        }
    }

    public String getTitle() {
        return t;
    }

    public void setTitle(String title) {
        this.t = title;
    }

    public String getBody() {
        return b;
    }

    public void setBody(String body) {
        this.b = body;
    }

    /**
     * Returns the stored value with no check against the stop value; no order between the two is
     * enforced here.
     */
    public Long getStartDate() {
        return df;
    }

    public void setStartDate(Long startDate) {
        this.df = startDate;
    }

    public Long getStopDate() {
        return dt;
    }

    public void setStopDate(Long stopDate) {
        this.dt = stopDate;
    }
}
