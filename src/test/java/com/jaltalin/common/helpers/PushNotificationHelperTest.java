/*
 * Drives the real screens (Home, the login screen and settings) against the server AppHost starts,
 * and checks the push records that server keeps. Each record holds an action, a user, a player id,
 * a token and a device name. assertRecord compares the ids with the ones the push library saved in
 * its preferences on the device. recordsAfter waits both for the record count and for any request
 * still in flight, so a later action is not dropped as a duplicate. The tests cover registration
 * at every login, the settings switch, a registration lost to the network, a cleared user id, and
 * logout with push on and off.
 */
package com.jaltalin.common.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.models.BaseResponse;
import com.jaltalin.common.models.UserDto;
import com.jaltalin.seri.AppHost;
import com.jaltalin.seri.views.activities.LoginActivity;
import com.jaltalin.seri.views.activities.SettingsActivity;
import com.jaltalin.standin.StandInServer;
import com.jaltalin.standin.StandInState;
import com.jaltalin.standin.StandInState.PushRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Push registration at the stand-in server: login, the settings switch and logout. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationHelperTest {

    /**
     * The server's state, used only to read the push records it has kept.
     */
    private StandInState server;
    private ActivityController<Activity> home;
    /**
     * Created only by openSettings, which is why leave checks it for null.
     */
    private ActivityController<SettingsActivity> settings;

    @Before
    public void openTheApp() throws Exception {
        server = AppHost.server();
        // Marks the walkthrough as seen, so the launch opens Home directly.
        SessionManager.setHasSeenWalkthrough(AppHelper.getContext(), true);
        home = AppHost.launch();
        // Buttons are tapped only after Home's progress view has stopped showing.
        AppHost.idleUntil(() -> home.get().findViewById(R.id.pb_content).getVisibility() != View.VISIBLE);
    }

    @After
    public void leave() {
        // Settings was started from Home, so it is closed before Home.
        if (settings != null) settings.pause().stop().destroy();
        home.pause().stop().destroy();
    }

    /** Home's login button, then the login screen with player1's name and password. */
    private void logIn() {
        home.get().findViewById(R.id.ib_login).performClick();
        // The login screen is built from the intent Home started, so it gets the same extras the
        // app passed.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        ((EditText) login.get().findViewById(R.id.et_username)).setText("player1");
        ((EditText) login.get().findViewById(R.id.et_password)).setText("secret1");
        login.get().findViewById(R.id.btn_login).performClick();
        // The login screen finishing marks the end of the login.
        AppHost.idleUntil(login.get()::isFinishing);
        login.pause().stop().destroy();
    }

    private SettingsActivity openSettings() {
        home.get().findViewById(R.id.ib_settings).performClick();
        // Kept in the field so leave can close it.
        settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        return settings.get();
    }

    /** The settings row whose title is the given text. */
    private static View row(SettingsActivity screen, int title) {
        // Rows are found by their title text rather than their position, so reordering the
        // settings list does not break the lookup.
        ViewGroup rows = screen.findViewById(R.id.ll_settings);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView titleView = rows.getChildAt(i).findViewById(R.id.tv_info_value);
            if (titleView != null && titleView.getText().toString().equals(screen.getString(title))) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + screen.getString(title));
    }

    private List<PushRecord> recordsAfter(int count) {
        // Waits for at least count records. Callers then index the list by the order the server
        // recorded the calls.
        AppHost.idleUntil(() -> server.pushRecords().size() >= count);
        // The app drops a request while the same one is in flight, so its answer is awaited too.
        AppHost.idleUntilAnswered();
        return server.pushRecords();
    }

    private static void assertRecord(String action, boolean withDevice, PushRecord record) {
        // The ids OneSignal made on this device.
        SharedPreferences device = AppHelper.getContext().getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
        assertEquals(action, record.action);
        assertEquals("player1", record.user);
        // The recorded player id must equal the one saved on the device.
        assertEquals(device.getString("player_id", null), record.playerId);
        // An unregister carries no token and no device name, so both are expected to be null.
        assertEquals(withDevice ? device.getString("push_token", null) : null, record.token);
        assertEquals(withDevice ? Build.MODEL : null, record.deviceName);
    }

    @Test
    public void eachLoginRegistersTheDeviceForTheUser() {
        logIn();
        List<PushRecord> records = recordsAfter(1);
        // Checked on its own first, because assertRecord would also pass if both the saved id and
        // the recorded id were null.
        assertNotNull(records.get(0).playerId);
        assertRecord("register", true, records.get(0));

        // The same user logs in again (the login screen's path): the registration is sent again.
        logInAgain();
        // The second login adds a second register record instead of being skipped.
        assertRecord("register", true, recordsAfter(2).get(1));
    }

    /** player1 logs in again through the login screen's path, with the app still open. */
    private void logInAgain() {
        final boolean[] loggedIn = {false};
        // Only the success callback is given, and it just sets the flag. The other callbacks are
        // null.
        SessionManager.getInstance().performLogin(home.get(), "player1", "secret1", null, false,
                new ResponseCallback<BaseResponse<UserDto>>() {
                    @Override
                    public void onResponse(BaseResponse<UserDto> response) {
                        loggedIn[0] = true;
                    }
                }, null, null, null, null, null);
        AppHost.idleUntil(() -> loggedIn[0]);
    }

    @Test
    public void aRegistrationLostToTheNetworkIsSentAtTheNextLogin() throws Exception {
        logIn();
        recordsAfter(1);
        View notificationsSwitch = row(openSettings(), R.string.seri___settings_notifications).findViewById(R.id.switch_setting);
        // The first click turns push off and sends the unregister, which becomes the second
        // record.
        notificationsSwitch.performClick();
        recordsAfter(2);

        // Switched on again while the server cannot be reached: the registration fails.
        StandInServer.stop();
        try {
            // With the server stopped, this registration cannot arrive, and idleUntilAnswered
            // waits for it to end.
            notificationsSwitch.performClick();
            AppHost.idleUntilAnswered();
        } finally {
            // In finally, so the server comes back even if the click throws.
            StandInServer.start();
        }
        // Still two records: the failed registration left none.
        assertEquals(2, server.pushRecords().size());

        // The next start's login: OneSignal hands the ids again and the pair is checked.
        PushNotificationHelper.getInstance().setUserId(null);
        // With the user id cleared, this login must send the registration again, which becomes the
        // third record.
        logInAgain();
        assertRecord("register", true, recordsAfter(3).get(2));
    }

    @Test
    public void theSettingsSwitchOffUnregistersAndOnRegistersAgain() {
        logIn();
        recordsAfter(1);
        View notificationsSwitch = row(openSettings(), R.string.seri___settings_notifications).findViewById(R.id.switch_setting);

        notificationsSwitch.performClick();
        // The setting changes on the click itself, before the server has answered.
        assertFalse(PushSettings.getInstance().isPushEnabled());
        assertRecord("unregister", false, recordsAfter(2).get(1));

        notificationsSwitch.performClick();
        assertTrue(PushSettings.getInstance().isPushEnabled());
        assertRecord("register", true, recordsAfter(3).get(2));
    }

    @Test
    public void switchedOnAgainAfterARestartTheDeviceRegistersAgain() {
        logIn();
        recordsAfter(1);
        View notificationsSwitch = row(openSettings(), R.string.seri___settings_notifications).findViewById(R.id.switch_setting);
        notificationsSwitch.performClick();
        recordsAfter(2);
        // As after a restart: the new process knows no player id until OneSignal hands it again.
        PushNotificationHelper.getInstance().setUserId(null);

        // With the player id cleared, switching back on still ends in a full register record.
        notificationsSwitch.performClick();
        assertRecord("register", true, recordsAfter(3).get(2));
    }

    @Test
    public void loggingOutUnregistersTheDevice() {
        logIn();
        recordsAfter(1);
        // The logout row is clicked directly, like a user tapping it.
        row(openSettings(), R.string.seri___settings_logout).performClick();

        AppHost.idleUntil(() -> !SessionManager.getInstance().isLoggedIn());
        assertRecord("unregister", false, recordsAfter(2).get(1));
    }

    @Test
    public void logoutEndsTheSessionWhenPushIsOff() {
        // The user turned notifications off earlier: no player id is asked for at login.
        PushSettings.getInstance().setPushEnabled(false);
        // Logs in with push turned off, so no registration is sent.
        logIn();
        assertTrue(SessionManager.getInstance().isLoggedIn());

        // The logout the auto-login failures end in.
        SessionManager.getInstance().logout();
        AppHost.idleUntil(() -> !SessionManager.getInstance().isLoggedIn());
        // The saved username is cleared as part of this logout.
        assertEquals(null, AppSettings.getUsername());
        // No record of any kind: no register at login and no unregister at logout, because push
        // was off the whole time.
        assertTrue(server.pushRecords().isEmpty());
    }
}
