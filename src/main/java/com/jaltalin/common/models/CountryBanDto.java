/*
 * Holds the title, body and URL shown for a country ban. As a BaseModelDto, it rebuilds mModelMap
 * through AppHelper.toMap in initModelMap and then lets nested DTOs build their own maps.
 */
package com.jaltalin.common.models;

import com.jaltalin.common.helpers.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CountryBanDto extends BaseModelDto {

    private String mu;
    private String t;
    private String b;

    @Override
    public void initModelMap() {
        // Survives only when AppHelper.toMap throws while mModelMap was null.
        if (mModelMap == null)
            mModelMap = new HashMap<String, Object>();

        try {
            mModelMap = AppHelper.toMap(this);

            // Nested BaseModelDto values, and the BaseModelDto items of ArrayList values, have
            // initModelMap called; anything else is left as is.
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
            // Errors are logged only, so the caller sees no exception.
            AppHelper.logException(e);
        }
    }

    public String getTitle() {
        return t;
    }

    public void setTitle(String title) {
        this.t = title;
    }

    public String getUrl() {
        return mu;
    }

    /**
     * setUrl writes mu, the value getUrl returns.
     */
    public void setUrl(String url) {
        this.mu = url;
    }

    public String getBody() {
        return b;
    }

    public void setBody(String body) {
        this.b = body;
    }
}
