/*
 * Carries a link title and URL as two strings, set and read through accessors, plus the shared
 * initModelMap routine that turns the object into the inherited mModelMap.
 */
package com.jaltalin.common.models;

import com.jaltalin.common.helpers.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NotesLinkDto extends BaseModelDto {

    String t;
    String u;

    /**
     * The map is rebuilt on every call, so values set after an earlier call appear only once this
     * runs again. Nested BaseModelDto values, whether direct or inside an ArrayList, are mapped
     * recursively.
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
            // Errors are only logged, so callers get no signal and the loop may have stopped
            // partway.
            AppHelper.logException(ex);
        }
    }

    public String getLinkTitle() {
        return t;
    }

    public void setLinkTitle(String linkTitle) {
        this.t = linkTitle;
    }

    public String getLinkUrl() {
        return u;
    }

    public void setLinkUrl(String linkUrl) {
        this.u = linkUrl;
    }
}
