/*
 * Holds an article's title and body text parsed from JSON: getTitle reads t and getBodyText reads
 * b. After parsing, initModelMap rebuilds mModelMap from AppHelper.toMap and initializes any
 * nested BaseModelDto values it finds.
 */
package com.jaltalin.common.models;

import com.jaltalin.common.helpers.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ArticleDto extends BaseModelDto
{
    // Field names are the JSON keys
    String t;
    String b;

    @Override
    public void initModelMap()
    {
        if (mModelMap == null)
            mModelMap = new HashMap<String, Object>();

        try
        {
            // The returned map replaces any earlier one; the empty map made above survives only
            // when toMap throws.
            mModelMap = AppHelper.toMap(this);

            for (Map.Entry<String, Object> entry : mModelMap.entrySet())
            {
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
            // Errors are logged and swallowed, and the map is left as it was before the failing
            // step.
            AppHelper.logException(e);
        }
    }

    public String getTitle()
    {
        return t;
    }

    public void setTitle(String title)
    {
        this.t = title;
    }

    public String getBodyText()
    {
        return b;
    }

    public void setBodyText(String bodyText)
    {
        this.b = bodyText;
    }
}
