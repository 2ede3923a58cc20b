/*
 * Checks the app's cookie handling from the server's side. LocalServer sets two cookies at login,
 * and each check sends a territory request and reads the Cookie header the server received. After
 * LocalServer.restartCookies, and after a logout, only the kaizen cookie is still sent.
 */
package com.jaltalin.common.helpers;

import static org.junit.Assert.assertEquals;

import com.jaltalin.common.api.ApiService;
import com.jaltalin.common.api.LocalServer;
import com.jaltalin.seri.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

/**
 * The cookie jar the app's requests go through: only the kaizen cookie is kept, across a restart
 * and across a logout.
 */
@RunWith(RobolectricTestRunner.class)
public class CookieHelperTest {
    /**
     * The request whose count and headers each check reads.
     */
    private static final String TERRITORIES = "GET /seri/api/territories/GR";

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        // An empty territory list lets every territory request succeed, so only the cookies it
        // carries matter.
        server.answer(TERRITORIES, 200, "{\"d\":[]}");
        // The login answer sets two cookies, both with Path=/, so both go out with every request
        // to this server until one is dropped.
        server.logIn("Set-Cookie", "kaizen=k1; Path=/", "Set-Cookie", "session=s1; Path=/");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void onlyTheKaizenCookieOutlivesARestart() throws Exception {
        // Before the restart, both cookies are sent.
        assertEquals("[kaizen=k1, session=s1]", cookiesOfNextRequest());

        LocalServer.restartCookies();

        assertEquals("[kaizen=k1]", cookiesOfNextRequest());
    }

    @Test
    public void logoutDropsEveryCookieButKaizen() {
        // The logout call is answered with 200, so performLogout's request succeeds.
        server.answer("POST /seri/api/logout", 200, "{}");

        SessionManager.getInstance().performLogout(false, null);
        // The logout is finished once SessionManager no longer reports a login. Only then are the
        // cookies read.
        AppHost.idleUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !SessionManager.getInstance().isLoggedIn();
            }
        });

        assertEquals("[kaizen=k1]", cookiesOfNextRequest());
    }

    /** Sends a territory request and returns the cookies it carried, sorted. */
    private String cookiesOfNextRequest() {
        // The count is taken before sending, so the wait below reacts to this request and not to
        // an earlier one.
        final int before = server.count(TERRITORIES);
        new ApiService<Object>().getTerritories(server.baseUrl(), "GR", null, null);
        AppHost.idleUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return server.count(TERRITORIES) > before;
            }
        });
        // A short extra idle before the recorded call is read.
        AppHost.idleFor(50);
        // Assumes the last recorded call is this territory request, which holds only if no other
        // request reached the server in between.
        LocalServer.Call call = server.calls.get(server.calls.size() - 1);
        String cookie = call.headers.getFirst("Cookie");
        // The header is split on ";" plus optional spaces and sorted by a TreeSet, so send order
        // does not matter. For example, "session=s1; kaizen=k1" gives "[kaizen=k1, session=s1]". A
        // missing header gives "[]".
        return cookie == null ? "[]" : new TreeSet<>(Arrays.asList(cookie.split(";\\s*"))).toString();
    }
}
