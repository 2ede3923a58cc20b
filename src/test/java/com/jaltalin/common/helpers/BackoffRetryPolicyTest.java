/*
 * Shows that a failed request is sent once more by default, while the seri list request is sent
 * only once. A fresh LocalServer answers both paths with 401, and counting the calls per path
 * shows how many attempts each request made.
 */
package com.jaltalin.common.helpers;

import static org.junit.Assert.assertEquals;

import com.android.volley.VolleyError;
import com.jaltalin.common.api.ApiService;
import com.jaltalin.common.api.LocalServer;
import com.jaltalin.common.api.LocalServer.Got;
import com.jaltalin.seri.models.api.SeriApi;
import com.jaltalin.seri.models.dtos.SeriListDto;
import com.jaltalin.seri.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BackoffRetryPolicyTest {
    /**
     * Keys are the method plus the path, the same form that answer and count match on.
     */
    private static final String TERRITORIES = "GET /seri/api/territories/GR";
    private static final String SERI_LIST = "GET /seri/api/seri/list";

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, so the call counts start at zero.
        server = LocalServer.start();
    }

    @After
    public void tearDown() {
        // Stopping the server after each test keeps one test's server from answering the next
        // test's requests.
        server.stop();
    }

    @Test
    public void aFailedRequestIsRetriedOnceUnlessItsRetryFlagIsOff() {
        // 401 answers make both requests fail, so the retry behaviour is the only thing that
        // differs between them.
        server.answer(TERRITORIES, 401, "{}");
        server.answer(SERI_LIST, 401, "{}");
        final Got<VolleyError> retried = new Got<>();
        final Got<VolleyError> notRetried = new Got<>();

        // The territory request is aimed at this server explicitly. A null success holder is
        // enough, because only the error callback is awaited.
        new ApiService<Object>().getTerritories(server.baseUrl(), "GR", null, retried);
        new SeriApi<SeriListDto>().getSeriList(null, notRetried);
        // The error callbacks fire only after a request's last attempt, so once both are filled
        // the counts are final.
        AppHost.idleUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return retried.value != null && notRetried.value != null;
            }
        });

        // 2 means the first attempt plus one retry, and 1 means no retry at all.
        assertEquals(2, server.count(TERRITORIES));
        assertEquals(1, server.count(SERI_LIST));
    }
}
