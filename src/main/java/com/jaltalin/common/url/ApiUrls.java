/*
 * Returns ConfigManager's current base URL, the prefix for endpoint paths.
 */
package com.jaltalin.common.url;

import com.jaltalin.common.helpers.ConfigManager;

public class ApiUrls {
    public static String getBaseUrl(){
    return ConfigManager.getInstance().getBaseUrl();
    }
}
