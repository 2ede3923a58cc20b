/*
 * Holds one subscription entry parsed from JSON, with getters and setters over the short fields.
 * initModelMap replaces mModelMap with AppHelper.toMap of this object, then walks that map and
 * initializes nested BaseModelDto values and the BaseModelDto elements of ArrayList values.
 */
package com.jaltalin.common.models;

import com.jaltalin.common.helpers.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActiveSubscriptionDto extends BaseModelDto
{
    // Field names are the JSON keys
    String d;
    String t;
    String n;
    /**
     * An int, so it reads 0 when its key is absent from the JSON, while the String fields stay
     * null.
     */
    int ti;
    String ei;
    String bi;

    public String getEventId()
    {
        return ei;
    }

    public void setEventId(String eventId)
    {
        this.ei = eventId;
    }

    public String getBetId()
    {
        return bi;
    }

    public void setBetId(String betId)
    {
        this.bi = betId;
    }

    public String getDescription()
    {
        return d;
    }

    public void setDescription(String description)
    {
        this.d = description;
    }

    public String getTypeName()
    {
        return t;
    }

    public void setTypeName(String typeName)
    {
        this.t = typeName;
    }

    public String getNotificationId()
    {
        return n;
    }

    public void setNotificationId(String notificationId)
    {
        this.n = notificationId;
    }

    public int getNotificationTypeId()
    {
        return ti;
    }

    public void setNotificationTypeId(int notificationTypeId)
    {
        this.ti = notificationTypeId;
    }

    @Override
    public void initModelMap()
    {
        // If toMap throws, this empty map is what remains, unless a map was already set, which
        // then keeps its old contents.
        if (mModelMap == null)
            mModelMap = new HashMap<String, Object>();

        try
        {
            mModelMap = AppHelper.toMap(this);

            for (Map.Entry<String, Object> entry : mModelMap.entrySet())
            {
                // Only one level is walked, so lists inside lists and models held in Map values
                // are not initialized here.
                if ((entry.getValue() != null) && (entry.getValue() instanceof BaseModelDto))
                    ((BaseModelDto) entry.getValue()).initModelMap();
                else if ((entry.getValue() instanceof ArrayList) && (entry.getValue() != null))
                {
                    for (Object obj : (ArrayList<?>) entry.getValue())
                    {
                        if (obj instanceof BaseModelDto)
                            ((BaseModelDto) obj).initModelMap();
                    }
                }
            }

        }
        catch (Exception e)
        {
            // An exception stops the walk, so entries after the failing one keep their maps
            // unbuilt, and nothing is rethrown.
            AppHelper.logException(e);
        }
    }

}
