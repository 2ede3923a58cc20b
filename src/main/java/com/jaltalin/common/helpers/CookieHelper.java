/*
 * Keeps one app-wide CookieManager whose store is a PersistentCookieStore and whose policy accepts
 * cookies only from the server that set them. The instance is built when the class loads, so the
 * store gets whatever AppHelper.getContext() returns at that moment. clearForeignCookies casts the
 * manager's store back to PersistentCookieStore, which holds because CustomCookieManager always
 * creates that store.
 */
package com.jaltalin.common.helpers;

import com.jaltalin.common.helpers.cookies.PersistentCookieStore;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;

public class CookieHelper {

    private static CookieHelper instance = new CookieHelper();
    private CookieManager cookieManager = new CustomCookieManager(CookiePolicy.ACCEPT_ORIGINAL_SERVER);

    private CookieHelper() {

    }

    public CookieManager getCookieManager() {
        return cookieManager;
    }

    public static CookieHelper getInstance() {
        return instance;
    }

    public void clearForeignCookies() {
        PersistentCookieStore cookieStore  = (PersistentCookieStore) cookieManager.getCookieStore();
        // The store removes a cookie only under the URI it is filed under, so each URI is visited.
        for (URI uri : cookieStore.getURIs()) {
            for (HttpCookie cookie : cookieStore.get(uri)) {
                // The name is compared exactly and case-sensitively; this is the only cookie kept,
                // and every other cookie under the URI is removed.
                if (!cookie.getName().equals("kaizen")) {
                    cookieStore.remove(uri, cookie);
                }
            }
        }
    }

    class CustomCookieManager extends CookieManager {
        CustomCookieManager(CookiePolicy policy) {
            super(new PersistentCookieStore(AppHelper.getContext()), policy);
        }

        @Override
        public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
            super.put(uri, responseHeaders);
        }
    }
}
