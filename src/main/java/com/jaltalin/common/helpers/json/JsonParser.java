/*
 * Wraps one shared Gson instance for serializing and parsing JSON. A parsed BaseModelDto, alone or
 * in an array, gets its model map built before it is returned, and any parse failure is logged and
 * turns into null.
 */
package com.jaltalin.common.helpers.json;

import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.models.BaseModelDto;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class JsonParser
{
    private static JsonParser instance = new JsonParser();

    private JsonParser()
    {}

    public static JsonParser getInstance()
    {
        return instance;
    }

    private Gson gson = new GsonBuilder().create();

    public String toJson(Object src)
    {
        return gson.toJson(src);
    }

    /**
     * The cast to T is unchecked, so a mismatch between type and T shows up as a
     * ClassCastException at the caller, outside this try.
     */
    public <T> T fromJson(String json, Type type)
    {
        T object = null;

        try
        {
            object = gson.fromJson(json, type);

            if (object instanceof BaseModelDto)
            {
                ((BaseModelDto) object).initModelMap();
            }
            if (object instanceof BaseModelDto[])
            {
                for (BaseModelDto mod : (BaseModelDto[]) object)
                {
                    mod.initModelMap();
                }

            }
        }
        catch (Exception e)
        {
            AppHelper.logException(e);
            return null;
        }
        return object;
    }
}
