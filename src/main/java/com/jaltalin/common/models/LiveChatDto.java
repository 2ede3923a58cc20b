/*
 * Holds a live chat URL and a Zendesk flag as a BaseModelDto. initModelMap replaces mModelMap with
 * AppHelper.toMap's result and walks its values to build the maps of any nested DTOs.
 */
package com.jaltalin.common.models;

import com.jaltalin.common.helpers.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LiveChatDto extends BaseModelDto {
    private String c;
    private boolean z;

    @Override
    public void initModelMap() {
        if (mModelMap == null)
            mModelMap = new HashMap<String, Object>();

        try {
            mModelMap = AppHelper.toMap(this);

            for(Map.Entry<String, Object> entry : mModelMap.entrySet()) {
                // Nested BaseModelDto values, and the BaseModelDto items of ArrayList values, have
                // initModelMap called; other values stay as they are.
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
            // Logged, not rethrown, so a ChatOptionsDto building its own map carries on if this
            // one fails.
            AppHelper.logException(e);
        }
    }

    public String getLiveChatUrl() {
        return c;
    }

    public void setLiveChatUrl(String liveChatUrl) {
        this.c = liveChatUrl;
    }

    /**
     * Returns false when never set, as the field is a primitive boolean.
     */
    public boolean isZendesk() {
        return z;
    }

    public void setZendesk(boolean zendesk) {
        this.z = zendesk;
    }

}
