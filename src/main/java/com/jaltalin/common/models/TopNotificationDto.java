/*
 * Holds a notification title and article URL, and builds its model map in initModelMap by
 * converting itself with AppHelper.toMap and recursing into nested BaseModelDto values and lists
 * of them, logging rather than throwing on failure.
 */
package com.jaltalin.common.models;

import com.jaltalin.common.helpers.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TopNotificationDto extends BaseModelDto
{
    /**
     * Package-private rather than private, so code in com.jaltalin.common.models can read t and u
     * directly.
     */
    String t;
    public String getTitle()
    {
        return t;
    }

    public void setTitle(String title)
    {
        this.t = title;
    }

    public String getArticleUrl()
    {
        return u;
    }

    public void setArticleUrl(String articleUrl)
    {
        this.u = articleUrl;
    }

    String u;

    @Override
    public void initModelMap()
    {
        // The empty map matters only when toMap fails; a successful call replaces it at once.
        if (mModelMap == null) {
            mModelMap = new HashMap<>();
        }
        try {
            mModelMap = AppHelper.toMap(this);
            for (Map.Entry element : mModelMap.entrySet()) {
                if (element.getValue() != null && element.getValue() instanceof BaseModelDto) {
                    BaseModelDto item = (BaseModelDto) element.getValue();
                    item.initModelMap();
                } else if (element.getValue() instanceof ArrayList && element.getValue() != null) {
                    ArrayList array = (ArrayList) element.getValue();
                    for (Object obj : array) {
                        if (obj instanceof BaseModelDto) {
                            BaseModelDto item = (BaseModelDto) obj;
                            item.initModelMap();
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppHelper.logException(e);
        }

    }
}
