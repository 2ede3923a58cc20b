/*
 * Holds an app name and a list of base URLs as a BaseModelDto. initModelMap rebuilds mModelMap
 * from the object with AppHelper.toMap and then asks nested DTOs to build their maps.
 */
package com.jaltalin.common.models;

import com.jaltalin.common.helpers.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FileConfigurationDto extends BaseModelDto {

    private ArrayList<String> baseURLList;
    private String appName;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter this object's list.
     * Returns null if never set.
     */
    public ArrayList<String> getBaseUrlList() {
        return baseURLList;
    }

    public void setBaseUrlList(ArrayList<String> baseURLList) {
        this.baseURLList = baseURLList;
    }


    @Override
    public void initModelMap() {
        if (mModelMap == null)
            mModelMap = new HashMap<String, Object>();

        try {
            mModelMap = AppHelper.toMap(this);

            // If the base URL list appears as a value, its String items are passed over, since
            // none is a BaseModelDto.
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
            // Logged, not rethrown.
            AppHelper.logException(e);
        }
    }
}
