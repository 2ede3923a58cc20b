/*
 * Holds error details: a numeric code, a locked flag and the user's territory. It is a
 * BaseModelDto whose initModelMap rebuilds mModelMap and then builds the maps of nested DTOs.
 */
package com.jaltalin.common.models;

import com.jaltalin.common.helpers.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ErrorDataDto extends BaseModelDto {

    private int ec;
    private TerritoryDto ut;
    private boolean l;

    @Override
    public void initModelMap() {
        if (mModelMap == null)
            mModelMap = new HashMap<String, Object>();

        try {
            mModelMap = AppHelper.toMap(this);
            // If the TerritoryDto appears as a value and is a BaseModelDto, its initModelMap runs
            // here. ArrayList values have their BaseModelDto items visited, one level deep.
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
            // Logged and swallowed; the caller cannot tell the map build failed.
            AppHelper.logException(e);
        }
    }

    /**
     * Returns 0 when never set, since the field is a primitive int.
     */
    public int getErrorCode() {
        return ec;
    }

    public void setErrorCode(int errorCode) {
        this.ec = errorCode;
    }

    public boolean isLocked() {
        return l;
    }

    public void setLocked(boolean locked) {
        this.l = locked;
    }

    public TerritoryDto getUserTerritory() {
        return ut;
    }

    public void setUserTerritory(TerritoryDto userTerritory) {
        this.ut = userTerritory;
    }
}
