/*
 * Drives real requests through ApiService against a LocalServer and checks what the shared error
 * handling does to the screen that is current when the error arrives. A 401 while logged in goes
 * to the overridable handleSessionExpired hook. Bodies sent with 403, 503 and 426 put their text
 * into views of that screen and make later requests return false. Each test starts the server,
 * which resets the app's shared state, before it builds the screen, and idles the main looper
 * until the error callback has fired before it reads any views.
 */
package com.jaltalin.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jaltalin.common.AppResources;
import com.jaltalin.common.activities.BaseActivity;
import com.jaltalin.common.api.LocalServer.Got;
import com.jaltalin.common.helpers.AppState;
import com.jaltalin.seri.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * The shared error handling of every request, seen from the current BaseActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiErrorHandlerTest {
    /**
     * Key in LocalServer's answer table; it must match the method and path getTerritories uses for
     * "GR", or the server answers 404 with "{}".
     */
    private static final String TERRITORIES = "GET /seri/api/territories/GR";

    private LocalServer server;
    private ActivityController<ScreenActivity> screen;
    private ScreenActivity activity;

    /** A plain screen of the app: BaseActivity with the container the update screen goes into. */
    public static class ScreenActivity extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            root.setId(AppResources.id.container);
            setContentView(root);
        }

        @Override
        public void onFinish() {
        }
    }

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        // setup() runs create, start and resume; the first test expects exactly this activity to
        // reach handleSessionExpired as the current screen.
        screen = Robolectric.buildActivity(ScreenActivity.class).setup();
        activity = screen.get();
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
        server.stop();
        // AppState is a singleton that outlives the test, so it is set back to the values
        // LocalServer.start gives it before the next test builds its screen.
        AppState.getInstance().setEnabled(false);
        AppState.getInstance().setCurrentActivity(null);
    }

    @Test
    public void unauthorizedWhileLoggedInCallsTheSessionExpiredHookWithTheCurrentScreen() {
        // Logging in first makes the 401 arrive while a session exists, which is the case the hook
        // is for.
        server.logIn();
        server.answer(TERRITORIES, 401, "{}");
        // A one-slot array, because the anonymous subclass can only capture effectively final
        // locals but must still write the screen it receives.
        final BaseActivity[] expired = new BaseActivity[1];
        Got<VolleyError> error = new Got<>();

        new ApiService<Object>() {
            @Override
            public void handleSessionExpired(BaseActivity current) {
                expired[0] = current;
            }
        }.getTerritories(server.baseUrl(), "GR", null, error);
        awaitError(error);

        assertSame(activity, expired[0]);
        // The hook runs and the error callback still gets the VolleyError, carrying the server's
        // status.
        assertEquals(401, error.value.networkResponse.statusCode);
    }

    @Test
    public void countryBanShowsTheBanScreenAndBlocksFurtherRequests() {
        server.answer(TERRITORIES, 403, "{\"cb\":{\"t\":\"Not here\",\"b\":\"Not available in your country\"}}");
        Got<VolleyError> error = new Got<>();

        new ApiService<Object>().getTerritories(server.baseUrl(), "GR", null, error);
        awaitError(error);
        // Extra main-looper time after the error callback, so the ban screen's views exist before
        // they are read.
        AppHost.idleFor(50);

        assertEquals("Not here", text(AppResources.id.tv_country_ban_title));
        assertEquals("Not available in your country", text(AppResources.id.tv_country_ban_text));
        // A fresh ApiService with null arguments; false is taken as the request being refused.
        assertFalse(new ApiService<Object>().getConfiguration(null, null));
    }

    @Test
    public void maintenanceShowsTheMaintenanceScreenAndBlocksFurtherRequests() {
        server.answer(TERRITORIES, 503, "{\"m\":{\"t\":\"Maintenance\",\"b\":\"Back soon\"}}");
        Got<VolleyError> error = new Got<>();

        new ApiService<Object>().getTerritories(server.baseUrl(), "GR", null, error);
        awaitError(error);
        AppHost.idleFor(50);

        assertEquals("Maintenance", text(AppResources.id.tv_maintenance_title));
        assertEquals("Back soon", text(AppResources.id.tv_maintenance_text));
        // Unlike the ban case, maintenance also puts the screen into its exiting state.
        assertTrue(activity.isExiting());
        assertFalse(new ApiService<Object>().getConfiguration(null, null));
    }

    @Test
    public void upgradeRequiredShowsTheUpdateScreenWithTheServersBuildInfo() {
        server.answer(TERRITORIES, 426, "{\"m\":{\"cv\":\"2.0\",\"at\":\"A new version is out\"}}");
        Got<VolleyError> error = new Got<>();

        new ApiService<Object>().getTerritories(server.baseUrl(), "GR", null, error);
        awaitError(error);
        AppHost.idleFor(50);

        assertEquals("A new version is out", text(AppResources.id.tv_update_message));
        assertTrue(activity.isExiting());
        assertFalse(new ApiService<Object>().getConfiguration(null, null));
    }

    private String text(int id) {
        View view = activity.findViewById(id);
        // Null for a missing view, so a screen that never appeared fails as a value mismatch
        // rather than a NullPointerException.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /**
     * Blocks by idling the main looper, where Volley delivers results, until the callback has
     * stored an error.
     */
    private static void awaitError(final Got<VolleyError> error) {
        AppHost.idleUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return error.value != null;
            }
        });
    }
}
