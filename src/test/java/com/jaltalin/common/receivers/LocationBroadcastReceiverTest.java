/*
 * Checks that a location-found broadcast received while FinishActivity is up makes the app ask
 * StandInServer for that country's territory. The test then expects ConfigManager to hold the
 * saved territory, the base URL and the last country code. The server is started and reset to its
 * seed data before each test. The test sends "GB" on the process-wide LocalBroadcastManager and
 * polls until a territory is saved.
 */
package com.jaltalin.common.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.jaltalin.common.activities.FinishActivity;
import com.jaltalin.common.helpers.ConfigManager;
import com.jaltalin.standin.StandInServer;
import com.jaltalin.standin.StandInState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LocationBroadcastReceiverTest {

    private StandInState server;
    private ActivityController<FinishActivity> screen;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        server.reset();
    }

    // A paused screen takes its location receiver off the process-wide LocalBroadcastManager.
    @After
    public void closeScreen() {
        screen.pause().stop().destroy();
    }

    @Test
    public void aFoundCountryResolvesTheTerritoryAndTheBaseUrl() throws Exception {
        // Kept in the field so that closeScreen can take it down after the test.
        screen = Robolectric.buildActivity(FinishActivity.class).setup();

        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("com.jaltalin.locationfoundintent").putExtra("countryCode", "GB"));

        // Up to 200 rounds of idling plus a 25 ms sleep, about 5 seconds, because the territory
        // arrives by a network round trip whose answer is delivered on the main looper; if it
        // never arrives, the asserts below fail.
        for (int i = 0; i < 200 && ConfigManager.getInstance().loadSavedTerritory() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        // Proves the territory came from a request to the server, not from a stored value.
        assertTrue(server.territoryRequests().contains("GB"));
        assertEquals("http://beta.seri.test:18631/seri/", ConfigManager.getInstance().getBaseUrl());
        assertEquals("GB", ConfigManager.getInstance().loadSavedTerritory().getCountry());
        assertEquals("GB", ConfigManager.getInstance().getLastCountryCode());
    }
}
