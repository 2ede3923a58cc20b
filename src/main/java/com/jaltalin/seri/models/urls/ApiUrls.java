/*
 * Reuses the common ApiUrls unchanged in the Seri package, adding no members.
 */
package com.jaltalin.seri.models.urls;

public class ApiUrls extends com.jaltalin.common.url.ApiUrls {}
