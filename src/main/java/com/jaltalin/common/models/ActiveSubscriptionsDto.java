/*
 * Wraps the list of active subscriptions from a JSON response. initModelMap builds this object's
 * map the same way ActiveSubscriptionDto does, then initializes each subscription it finds in an
 * ArrayList value of that map.
 */
package com.jaltalin.common.models;

import com.jaltalin.common.helpers.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActiveSubscriptionsDto extends BaseModelDto
{
    // Field name is the JSON key
    ArrayList<ActiveSubscriptionDto> as;

    @Override
    public void initModelMap()
    {
        if (mModelMap == null)
            mModelMap = new HashMap<String, Object>();

        try
        {
            mModelMap = AppHelper.toMap(this);

            for (Map.Entry<String, Object> entry : mModelMap.entrySet())
            {
                if ((entry.getValue() != null) && (entry.getValue() instanceof BaseModelDto))
                {
                    ((BaseModelDto) entry.getValue()).initModelMap();
                }
                else if ((entry.getValue() instanceof ArrayList) && (entry.getValue() != null))
                {
                    for (Object obj : (ArrayList<?>) entry.getValue())
                    {
                        if (obj instanceof BaseModelDto)
                        {
                            ((BaseModelDto) obj).initModelMap();
                        }
                    }
                }
            }

        }
        catch (Exception e)
        {
            // Failures are only logged, so a caller cannot tell whether the subscriptions' maps
            // were built.
            AppHelper.logException(e);
        }
    }

    /**
     * Returns the field itself, which is null when its key was absent from the JSON; a caller that
     * changes the list changes this object.
     */
    public ArrayList<ActiveSubscriptionDto> getActiveSubsriptions()
    {
        return as;
    }

    public void setActiveSubscriptions(ArrayList<ActiveSubscriptionDto> activeSubscriptions)
    {
        this.as = activeSubscriptions;
    }
}
