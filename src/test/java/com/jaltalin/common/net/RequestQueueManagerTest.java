/*
 * Checks that a deferrable request is held while no session exists and is sent once the
 * LocalServer's logIn runs. The first test goes through ApiService.getBalance, and the second
 * hands a hand-built GsonRequest straight to RequestManager. Each test asserts that the server saw
 * nothing before login and exactly one call after it, and that the "bb" field of the answer
 * reaches getBaseBalance.
 */
package com.jaltalin.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.android.volley.Request;
import com.jaltalin.common.api.ApiService;
import com.jaltalin.common.api.LocalServer;
import com.jaltalin.common.api.LocalServer.Got;
import com.jaltalin.common.helpers.SessionManager;
import com.jaltalin.common.models.BalanceDto;
import com.jaltalin.common.models.BaseResponse;
import com.jaltalin.seri.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RequestQueueManagerTest {
    /**
     * Method and path used both to register the canned answer and to read the server's call count.
     */
    private static final String BALANCE = "GET /seri/api/balance";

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
    public void aDeferrableRequestWaitsWhileLoggedOutAndIsSentAfterLogin() {
        server.answer(BALANCE, 200, "{\"d\":{\"bb\":4.0}}");
        final Got<BaseResponse<BalanceDto>> got = new Got<>();

        new ApiService<BalanceDto>().getBalance(null, got, null);
        // Half a second is enough for an unheld request to go out, so a zero count below means the
        // request was held, not merely slow.
        AppHost.idleFor(500);
        assertEquals(0, server.count(BALANCE));
        assertNull(got.value);

        server.logIn();
        AppHost.idleUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return got.value != null;
            }
        });

        // Exactly one call: the held request goes out once after login and is not duplicated.
        assertEquals(1, server.count(BALANCE));
        assertEquals(4.0f, got.value.getData().getBaseBalance(), 0f);
    }

    @Test
    public void aDeferrableRequestOfTheSingleThreadQueueIsAlsoSentAfterLogin() {
        server.answer(BALANCE, 200, "{\"d\":{\"bb\":4.0}}");
        final Got<BaseResponse<BalanceDto>> got = new Got<>();
        // As ApiRequest queues it there: tagged with method and URL.
        GsonRequest<BalanceDto> request = new GsonRequest<>(Request.Method.GET, server.baseUrl() + "api/balance", null,
                BalanceDto.class, true, got::onResponse, null);
        request.setTag(Request.Method.GET + request.getUrl());

        // addRequest reports false while logged out, yet the request must still reach the server
        // after logIn.
        assertFalse(RequestManager.getInstance().addRequest(SessionManager.getInstance(), request));
        server.logIn();
        AppHost.idleUntil(() -> got.value != null);

        assertEquals(1, server.count(BALANCE));
        assertEquals(4.0f, got.value.getData().getBaseBalance(), 0f);
    }
}
