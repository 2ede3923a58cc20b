/*
 * Model DTO whose only behaviour is initModelMap: it replaces mModelMap with
 * AppHelper.toMap(this), then calls initModelMap on each BaseModelDto value and on each
 * BaseModelDto element of an ArrayList value, so nested models get their maps built too.
 */
package com.jaltalin.common.models;

import com.jaltalin.common.helpers.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SubdomainPerLocaleDto extends BaseModelDto
{

    @Override
    public void initModelMap()
    {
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
            // Exceptions are logged and swallowed; if toMap throws, mModelMap keeps its earlier
            // value, which the null check has made non-null.
            AppHelper.logException(e);
        }
    }
}
