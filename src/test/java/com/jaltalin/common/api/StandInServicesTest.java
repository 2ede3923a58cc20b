/*
 * Runs the app's own request classes against the server that AppHost.server() starts in-process,
 * and follows one chain through it: territory lookup, applying the territory, the configuration it
 * loads, a login, and a call that only works with the login's cookie. Each request reports into a
 * Got holder, and await pumps the app through AppHost.idleUntil until that holder is filled, so
 * every assert runs after its callback. ConfigManager and CookieHelper are shared singletons, so
 * each step depends on the one before it: the base URL, the server configuration and the stored
 * cookie. The second test gives a wrong password and checks which of the login's callbacks runs.
 */
package com.jaltalin.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;
import com.jaltalin.common.api.LocalServer.Got;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.ConfigManager;
import com.jaltalin.common.helpers.CookieHelper;
import com.jaltalin.common.models.BaseResponse;
import com.jaltalin.common.models.SeriConfiguration;
import com.jaltalin.common.models.TerritoryDto;
import com.jaltalin.common.models.UserDto;
import com.jaltalin.seri.AppHost;
import com.jaltalin.seri.models.api.SeriApi;
import com.jaltalin.seri.models.dtos.QuestionDto;
import com.jaltalin.seri.models.dtos.SeriDto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpCookie;
import java.net.URI;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The app's own services against the stand-in game server: the address the asset names, the
 * territory it answers, the configuration, a login and its session cookie.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInServicesTest {

    /**
     * Runs before each test so the server is up before any request is sent. Its return value is
     * not used, because the requests reach the server through the app's configured URLs.
     */
    @Before
    public void startServer() throws Exception {
        AppHost.server();
    }

    @Test
    public void territoryConfigurationAndLoginReachTheStandInAndTheSessionCookieCarriesTheLogin() {
        Got<BaseResponse<ArrayList<TerritoryDto>>> territories = new Got<>();
        // The lookup goes to the first entry of the file configuration's base URL list. No error
        // callback is passed, so a failing lookup never fills territories and await keeps waiting.
        new ApiService<ArrayList<TerritoryDto>>().getTerritories(
                ConfigManager.getInstance().getFileConfig().getBaseUrlList().get(0), "GB", territories, null);
        await(territories);
        // Must come before the base URL check and the login, because both read the base URL that
        // applying the territory sets.
        ConfigManager.getInstance().applyTerritory(AppHelper.getContext(), territories.value.getData().get(0), "seri", null);
        assertEquals("http://beta.seri.test:18631/seri/", ConfigManager.getInstance().getBaseUrl());

        // Applying the territory loads the configuration (ApiService.getConfiguration).
        AppHost.idleUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // A non-null build info is the sign that the loaded server configuration is in
                // place. Reading the other fields before this point could see an earlier
                // configuration.
                return ConfigManager.getInstance().getServerConfig().getBuildInfo() != null;
            }
        });
        // The cast expects the loaded server configuration to be a SeriConfiguration. Any other
        // type would throw ClassCastException here.
        SeriConfiguration seri = (SeriConfiguration) ConfigManager.getInstance().getServerConfig();
        assertEquals("terms", seri.getArticleUrl());
        assertEquals("privacy", seri.getPrivacyPolicyArticle());
        assertEquals(3, seri.getMaxParticipants());
        assertEquals(1, seri.getBuildInfo().getCurrentBuildNumber());

        Got<BaseResponse<UserDto>> login = new Got<>();
        // Only the success holder is given and every other callback is null. A failed login
        // therefore fills nothing, and await does not return.
        new AuthService<UserDto>().login(AppHelper.getContext(), "player1", "secret1", "manual", login, null, null, null, null, null);
        await(login);
        assertEquals("player1", login.value.getData().getUserName());
        assertEquals(1001, login.value.getData().getCustomerId());
        assertTrue(login.value.getData().isPhoneVerified());
        String session = null;
        // Reads the cookies stored for the base URL the territory set. If several are named
        // seri_session, the last one read wins.
        for (HttpCookie cookie : CookieHelper.getInstance().getCookieManager().getCookieStore()
                .get(URI.create(ConfigManager.getInstance().getBaseUrl()))) {
            if (cookie.getName().equals("seri_session")) session = cookie.getValue();
        }
        // isNotEmpty fails both when no seri_session cookie was found (session stays null) and
        // when its value is empty.
        assertTrue(AppHelper.isNotEmpty(session));

        // A call that needs the login: the cookie brings back player1's answer of the running
        // seri's first day (three days ago).
        long firstDay = LocalDate.now(ZoneOffset.UTC).minusDays(3).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        // firstDay is UTC midnight three days before today, in epoch seconds. For example, on a
        // day D it is D-3 at 00:00Z, whatever the machine's zone is.
        Got<BaseResponse<SeriDto>> mine = new Got<>();
        Got<VolleyError> refused = new Got<>();
        // Successes go to mine and Volley errors to refused, so a refused call would show up as an
        // error rather than as a missing answer.
        new SeriApi<SeriDto>().getSeri(1, true, firstDay, mine, refused);
        await(mine);
        // The first question of the first calendar is taken to be the one on firstDay.
        QuestionDto first = mine.value.getData().getCalendars().get(0).getQuestions().get(0);
        assertEquals(101, first.getId());
        assertEquals(0, first.getUserResponseIndex());
        // Checked only after mine is filled. A call that only failed would leave mine null, and
        // await would still be waiting.
        assertNull(refused.value);
    }

    @Test
    public void aWrongPasswordsUnprocessableAnswerReachesTheLoginErrorBranch() {
        // territory() waits for the lookup before applying it, so the login below has a base URL.
        // The configuration load that applying starts is not awaited here.
        ConfigManager.getInstance().applyTerritory(AppHelper.getContext(), territory(), "seri", null);
        // A one-element array lets the anonymous Runnable record that it ran, since a captured
        // local must be effectively final.
        final boolean[] failed = {false};
        Got<BaseResponse<UserDto>> login = new Got<>();
        Got<String> message = new Got<>();

        // The arguments are positional: the message holder is sixth and the Runnable ninth, and
        // the remaining callbacks are null.
        new AuthService<UserDto>().login(AppHelper.getContext(), "player1", "wrong", "manual", login, message, null, null,
                new Runnable() {
                    @Override
                    public void run() {
                        failed[0] = true;
                    }
                }, null);
        // Waits for any of the three outcomes, not just the expected one, so the asserts below can
        // show which branch actually ran.
        AppHost.idleUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return failed[0] || message.value != null || login.value != null;
            }
        });

        // Only the Runnable branch ran: no message was delivered and no user came back.
        assertTrue(failed[0]);
        assertNull(message.value);
        assertNull(login.value);
    }

    /** The territory the stand-in answers, as the app saves it. */
    private static TerritoryDto territory() {
        // The same lookup as the first test: the first base URL and "GB", and the first territory
        // is kept.
        Got<BaseResponse<ArrayList<TerritoryDto>>> territories = new Got<>();
        new ApiService<ArrayList<TerritoryDto>>().getTerritories(
                ConfigManager.getInstance().getFileConfig().getBaseUrlList().get(0), "GB", territories, null);
        await(territories);
        return territories.value.getData().get(0);
    }

    /**
     * Works for any holder type. It returns once the value is non-null, so a holder that is never
     * filled keeps the condition false.
     */
    private static void await(final Got<?> got) {
        AppHost.idleUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return got.value != null;
            }
        });
    }
}
