/*
 * Sends requests through AuthService and ApiService to the LocalServer started before each test,
 * and checks both sides. It looks at what the server recorded for the request and at what the
 * parsed response delivered to the callback. Each test scripts an answer for one "METHOD /path"
 * and starts the call with a Got callback. It then idles the main looper through await until that
 * callback holds a value.
 */
package com.jaltalin.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltalin.common.api.LocalServer.Got;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.models.BalanceDto;
import com.jaltalin.common.models.BalanceSeamlesBonusDto;
import com.jaltalin.common.models.BaseModelDto;
import com.jaltalin.common.models.BaseResponse;
import com.jaltalin.common.models.SeriConfiguration;
import com.jaltalin.common.models.SportsBookConfiguration;
import com.jaltalin.common.models.UserDto;
import com.jaltalin.seri.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Requests through api/ApiRequest, GsonRequest and Volley to a local server, and the envelope
 * parsed back into the DTO.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginPostsItsOptionsAndDeliversTheUser() {
        server.answer("POST /seri/api/login", 200, "{\"d\":{\"i\":7,\"u\":\"ana\"}}");
        final Got<BaseResponse<UserDto>> got = new Got<>();

        // got is the only callback passed; the other trailing arguments are null.
        new AuthService<UserDto>().login(AppHelper.getContext(), "ana", "secret", "auto", got, null, null, null, null, null);
        await(got);

        assertEquals("ana", got.value.getData().getUserName());
        assertEquals(7, got.value.getData().getCustomerId());
        LocalServer.Call call = server.await("POST /seri/api/login");
        // The query carries the user and the type but not the password, which appears only in the
        // JSON body checked below.
        assertEquals("user=ana&type=auto", call.query);
        assertEquals("application/json; charset=utf-8", call.headers.getFirst("Content-Type"));
        JsonObject body = JsonParser.parseString(call.body).getAsJsonObject();
        assertEquals("ana", body.get("user").getAsString());
        assertEquals("secret", body.get("pass").getAsString());
        assertEquals("auto", body.get("type").getAsString());
    }

    @Test
    public void balanceGetIsParsedIntoItsDtoWithTheModelMapBuilt() throws Exception {
        server.logIn();
        server.answer("GET /seri/api/balance", 200, "{\"d\":{\"bb\":12.5,\"cs\":\"E\",\"o\":3}}");
        final Got<BaseResponse<BalanceDto>> got = new Got<>();

        new ApiService<BalanceDto>().getBalance(null, got, null);
        await(got);

        BalanceDto balance = got.value.getData();
        assertEquals(12.5f, balance.getBaseBalance(), 0f);
        assertEquals(3, balance.getOpenBetsCount());
        // mModelMap is private to BaseModelDto, so reflection reads it; it keeps the raw keys next
        // to the typed getters.
        Field modelMap = BaseModelDto.class.getDeclaredField("mModelMap");
        modelMap.setAccessible(true);
        Map<?, ?> map = (Map<?, ?>) modelMap.get(balance);
        // Comparing against a Float object means the map must hold the value as a Float, not a
        // Double.
        assertEquals(12.5f, map.get("bb"));
        assertEquals("E", map.get("cs"));
    }

    @Test
    public void seamlessBalanceWithoutACasinoBonusReadsAsZero() {
        server.logIn();
        // The body has only the base balance, so the casino bonus getter must fall back to 0.
        server.answer("GET /seri/api/balance", 200, "{\"d\":{\"bb\":12.5}}");
        final Got<BaseResponse<BalanceSeamlesBonusDto>> got = new Got<>();

        new ApiService<BalanceSeamlesBonusDto>().getBalanceWithBonus(null, got, null);
        await(got);

        assertEquals(12.5f, got.value.getData().getBaseBalance(), 0f);
        assertEquals(0f, got.value.getData().getCasinoBonusBalance(), 0f);
    }

    @Test
    public void sportsbookConfigurationTakesTheServersBannerTimeAndMyCouponFlag() {
        // The app's own configuration load (same URL) is answered first.
        AppHost.idleUntilAnswered();
        // Replaces the empty {"d":{}} answer that LocalServer.start sets for this key; doing it
        // after the app's own load keeps that load from taking these values.
        server.answer("GET /seri/api/configuration", 200, "{\"d\":{\"bt\":5,\"mca\":true}}");
        final Got<BaseResponse<SportsBookConfiguration>> got = new Got<>();

        new ApiService<SportsBookConfiguration>().getSportsbookConfiguration(server.baseUrl() + "api/configuration", got, null);
        await(got);
        // As ConfigManager takes a fresh configuration in.
        SportsBookConfiguration config = new SportsBookConfiguration();
        // The checks read a configuration filled through replaceValues, as ConfigManager would
        // fill it, not the parsed DTO directly.
        config.replaceValues(got.value.getData());

        // bt was 5 in the body; the getter reports 5000, a factor of 1000.
        assertEquals(5000, config.getBannerTime());
        assertTrue(config.isMyCouponEnabled());
    }

    @Test
    public void seriConfigurationUrlFallsBackToTheTerritorysSubdomainForAnUnlistedDeviceLocale() {
        ApiService<SeriConfiguration> service = new ApiService<>();

        // Null arguments: only the request's URL is checked, read from the service's gsonRequest
        // without waiting for any answer.
        service.getSeriConfiguration(null, null, null);

        // The expected host joins the beta entry of the territory LocalServer.start applies with
        // its seri.test host and port, over https, while baseUrl() uses http.
        assertEquals("https://beta.seri.test:" + server.port() + "/seri/api/configuration", service.gsonRequest.getUrl());
    }

    /**
     * Shared wait for these tests: idles the main looper until the Got callback holds a value.
     */
    static void await(final Got<?> got) {
        AppHost.idleUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return got.value != null;
            }
        });
    }
}
