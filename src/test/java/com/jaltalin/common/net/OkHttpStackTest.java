/*
 * Checks that a DELETE sent through SeriApi reaches a LocalServer with its JSON body and content
 * type intact. Each test starts a new LocalServer and stops it afterwards. The test registers a
 * canned answer, fires the call, idles the main looper until the callback fills got, and then
 * reads what the server recorded.
 */
package com.jaltalin.common.net;

import static org.junit.Assert.assertEquals;

import com.jaltalin.common.api.LocalServer;
import com.jaltalin.common.api.LocalServer.Got;
import com.jaltalin.common.models.BaseResponse;
import com.jaltalin.seri.models.api.SeriApi;
import com.jaltalin.seri.models.dtos.GroupDto;
import com.jaltalin.seri.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * The transport the app's request queue uses.
 */
@RunWith(RobolectricTestRunner.class)
public class OkHttpStackTest {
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
    public void aDeleteSendsItsBody() {
        server.answer("DELETE /seri/api/serigroup/kick", 200, "{\"d\":{}}");
        final Got<BaseResponse<GroupDto>> got = new Got<>();

        // kickPlayer returns before any response exists; the answer later sets got.value, which
        // the loop below polls.
        new SeriApi<GroupDto>().kickPlayer("{\"kid\":42}", got, null);
        AppHost.idleUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return got.value != null;
            }
        });

        // The body check is the core of the test: a DELETE carries a body only if the transport
        // writes one, and the content type must go with it.
        LocalServer.Call call = server.await("DELETE /seri/api/serigroup/kick");
        assertEquals("{\"kid\":42}", call.body);
        assertEquals("application/json; charset=utf-8", call.headers.getFirst("Content-Type"));
    }
}
