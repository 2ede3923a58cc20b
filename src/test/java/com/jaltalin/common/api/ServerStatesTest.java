/*
 * Runs whole-app scenarios against the StandInState from AppHost.server() rather than a
 * LocalServer. Each test switches that server into a state, launches Home through AppHost.launch,
 * and idles the main looper until the expected screen, dialog or request appears. Every launched
 * or built controller goes into screens, so closeScreens can destroy whatever the test left open.
 * Two tests first call runOnceAndClose, so the state under test is met on a second start, with
 * whatever the first start stored. The private helpers find views by id and text in the decor view
 * tree, and force the contest list to lay out all its rows.
 */
package com.jaltalin.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.AppResources;
import com.jaltalin.common.activities.FinishActivity;
import com.jaltalin.common.fragments.UpdateFragment;
import com.jaltalin.common.helpers.AppSettings;
import com.jaltalin.common.helpers.ConfigManager;
import com.jaltalin.common.helpers.SessionManager;
import com.jaltalin.seri.AppHost;
import com.jaltalin.seri.views.activities.HomeActivity;
import com.jaltalin.seri.views.activities.SeriActivity;
import com.jaltalin.standin.StandInState;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * The server-driven states, each from the start: the stand-in is switched into the state and the
 * app is opened as the launcher does (Home).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerStatesTest {

    private StandInState server;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
        // Every test starts with the walkthrough already marked as seen in the application's
        // stored settings.
        SessionManager.setHasSeenWalkthrough(RuntimeEnvironment.getApplication(), true);
    }

    @After
    public void closeScreens() {
        for (ActivityController<? extends Activity> screen : screens) {
            // Screens already destroyed within the test are skipped.
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
    }

    private AppCompatActivity launch() throws Exception {
        ActivityController<Activity> home = AppHost.launch();
        screens.add(home);
        return (AppCompatActivity) home.get();
    }

    /** Opens the app, waits until Home has its list, and closes it again (an earlier run). */
    private void runOnceAndClose() throws Exception {
        final AppCompatActivity home = launch();
        // Home counts as loaded once its pb_content view is GONE.
        AppHost.idleUntil(() -> home.findViewById(R.id.pb_content).getVisibility() == View.GONE);
        // Removed from screens before it is destroyed, so closeScreens does not touch it again.
        ActivityController<? extends Activity> screen = screens.remove(screens.size() - 1);
        screen.pause().stop().destroy();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static UpdateFragment updateScreen(AppCompatActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only a showing UpdateFragment counts; an instance that is not showing is treated as
            // no update screen.
            if (fragment instanceof UpdateFragment && ((UpdateFragment) fragment).isShowing()) return (UpdateFragment) fragment;
        }
        return null;
    }

    @Test
    public void maintenanceShowsItsTitleAndTextOverHomeAndBackExitsThroughFinishActivity() throws Exception {
        // Seconds since the epoch; the maintenance window runs from now to 3600 seconds later.
        long now = System.currentTimeMillis() / 1000;
        server.setMaintenance("Down for maintenance", "We are back at noon.", now, now + 3600);

        final AppCompatActivity home = launch();
        AppHost.idleUntil(() -> text(home, AppResources.id.tv_maintenance_title) != null);

        assertEquals("Down for maintenance", text(home, AppResources.id.tv_maintenance_title));
        assertEquals("We are back at noon.", text(home, AppResources.id.tv_maintenance_text));
        // Back on the maintenance screen must start FinishActivity with EXIT true and finish Home.
        home.onBackPressed();
        Intent exit = shadowOf(home).getNextStartedActivity();
        assertEquals(FinishActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(exit.getBooleanExtra("EXIT", false));
        assertTrue(home.isFinishing());
        // Building FinishActivity from that intent is what ends the process, which Robolectric's
        // ShadowProcess records rather than performs.
        screens.add(Robolectric.buildActivity(FinishActivity.class, exit).setup());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aBannedCountryShowsTheBanScreen() throws Exception {
        server.setCountryBan("Not available here", "The game is not offered in your country.", null);

        final AppCompatActivity home = launch();
        AppHost.idleUntil(() -> text(home, AppResources.id.tv_country_ban_title) != null);

        assertEquals("Not available here", text(home, AppResources.id.tv_country_ban_title));
        assertEquals("The game is not offered in your country.", text(home, AppResources.id.tv_country_ban_text));
    }

    @Test
    public void aRequiredUpdateShowsTheUpdateScreenWithoutSkip() throws Exception {
        // With both arguments 2 the update is required; the optional test below passes 2 and 0.
        server.setBuilds(2, 2);

        final AppCompatActivity home = launch();
        AppHost.idleUntil(() -> updateScreen(home) != null);

        assertTrue(updateScreen(home).isUrgentUpdate());
        assertEquals("What's new in 2.0", text(home, AppResources.id.tv_update_title));
        // Trimmed, so whitespace around the message does not matter.
        assertEquals("Build 2 of the app is out.", text(home, AppResources.id.tv_update_message).trim());
        assertEquals(View.VISIBLE, home.findViewById(AppResources.id.cv_update_required_btn).getVisibility());
        assertEquals(View.GONE, home.findViewById(AppResources.id.btn_skip).getVisibility());
    }

    @Test
    public void anOptionalUpdateShowsSkipAndASkipIsRemembered() throws Exception {
        server.setBuilds(2, 0);

        // The first start offers the build as soon as the configuration arrives.
        final AppCompatActivity home = launch();
        AppHost.idleUntil(() -> updateScreen(home) != null);
        assertFalse(updateScreen(home).isUrgentUpdate());
        View skip = home.findViewById(AppResources.id.btn_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        // Runs the work the skip click posted to the main looper before the screen is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(updateScreen(home));
        // The skip is kept in ConfigManager, and the second launch below must respect it.
        assertTrue(ConfigManager.getInstance().hasSeenOptionalUpdate());
        AppHost.idleUntil(() -> home.findViewById(R.id.pb_content).getVisibility() == View.GONE);

        // Opened again later: the skipped build is not offered again.
        screens.remove(screens.size() - 1).pause().stop().destroy();
        final AppCompatActivity again = launch();
        AppHost.idleUntil(() -> again.findViewById(R.id.pb_content).getVisibility() == View.GONE);
        // Extra time after loading, so an update screen that would appear late still has the
        // chance to show before the null check.
        AppHost.idleFor(300);
        assertNull(updateScreen(again));
    }

    /**
     * Depth-first, pre-order list of root and all its descendants, root first.
     */
    private static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) all.addAll(views(((ViewGroup) root).getChildAt(i)));
        }
        return all;
    }

    /** The view with the id whose child textId reads text, or null. */
    private static View find(View root, int id, int textId, String text) {
        for (View view : views(root)) {
            if (view.getId() == id && text.equals(text(view, textId))) return view;
        }
        return null;
    }

    private static String text(View root, int id) {
        View view = root.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** The question's card on the contest screen, its list laid out tall enough for every row. */
    private static View questionCard(SeriActivity contest, String question) {
        // A RecyclerView only binds rows that fit its laid-out height, so the list is measured and
        // laid out at 1080 by 20000 to bind every question.
        RecyclerView list = contest.findViewById(R.id.rv_questions);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (View view : views(list)) {
            if (view.getId() == R.id.tv_question && question.equals(((TextView) view).getText().toString())) {
                View card = view;
                while (card.findViewById(R.id.fl_answer_one) == null) card = (View) card.getParent();
                return card;
            }
        }
        return null;
    }

    @Test
    public void anEndedSessionLogsInAgainOnTheNextCallAndTheScreenGoesOn() throws Exception {
        // The earlier run comes first, so this launch is a second start with stored credentials.
        runOnceAndClose();
        // The user logged in before and kept the login: the app stored the credentials.
        AppSettings.saveUsername("player1");
        AppSettings.savePassword("secret1");
        AppSettings.setKeepLoggedIn(true);
        // Marks the stored preferences as logged in, alongside the saved username, password and
        // keep-logged-in flag.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("IS_LOGGED_IN", true).commit();
        final AppCompatActivity home = launch();
        AppHost.idleUntil(() -> SessionManager.getInstance().isLoggedIn() && find(home.getWindow().getDecorView(), R.id.cv_play, R.id.tv_seri_name, "Autumn Seri") != null);
        find(home.getWindow().getDecorView(), R.id.cv_play, R.id.tv_seri_name, "Autumn Seri").performClick();
        Intent open = null;
        // Drains every started intent and keeps the last one, which is the one the play click
        // started.
        for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) open = next;
        ActivityController<SeriActivity> screen = Robolectric.buildActivity(SeriActivity.class, open).setup();
        screens.add(screen);
        final SeriActivity contest = screen.get();
        AppHost.idleUntil(() -> questionCard(contest, "Will Eastvale win?") != null);
        // Extra time so the contest screen has settled before the session is ended.
        AppHost.idleFor(300);

        // The server ends the session; the user's answer is refused (401) and the app logs in again.
        server.endSessions();
        questionCard(contest, "Will Eastvale win?").findViewById(R.id.fl_answer_one).performClick();
        // Waits until the server holds a new session for player1, the sign that the automatic
        // login happened.
        AppHost.idleUntil(() -> server.hasSession("player1"));
        AppHost.idleFor(300);
        assertTrue(SessionManager.getInstance().isLoggedIn());
        // The answer refused with 401 was not stored; the user gets an error dialog instead.
        assertNull(server.answerOf("player1", 107));
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("Please try again later.", text(error.getWindow().getDecorView(), R.id.tv_dialog_message));

        // The contest screen goes on: the same answer again is stored under the new session.
        assertFalse(contest.isFinishing());
        // Dismisses the dialog before the same answer is sent again.
        error.findViewById(R.id.btn_confirm).performClick();
        AppHost.idleFor(100);
        questionCard(contest, "Will Eastvale win?").findViewById(R.id.fl_answer_one).performClick();
        AppHost.idleUntil(() -> server.answerOf("player1", 107) != null);
        // The retried answer is stored as 1071 under the new session, and the contest screen stays
        // open.
        assertEquals(Integer.valueOf(1071), server.answerOf("player1", 107));
        assertFalse(contest.isFinishing());
    }

    @Test
    public void aRelocationResolvesTheTerritoryAgainAndRestartsTheApp() throws Exception {
        runOnceAndClose();
        // The earlier run made exactly one territory request; the relocation must cause a second.
        assertEquals(1, server.territoryRequests().size());
        server.setRelocated(true);

        final AppCompatActivity home = launch();
        AppHost.idleUntil(() -> server.territoryRequests().size() >= 2);
        AppHost.idleUntil(() -> "Your region has changed. The app will restart.".equals(ShadowToast.getTextOfLatestToast()));

        // The second territory request is for GB.
        assertEquals("GB", server.territoryRequests().get(1));
        // The restart ends the process (System.exit): under the tests its status is kept instead.
        assertEquals(Integer.valueOf(0), AppHost.exitOf(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))));
        assertTrue(home.isFinishing());
        AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        // The restart is an alarm whose PendingIntent reopens HomeActivity.
        ShadowAlarmManager.ScheduledAlarm restart = shadowOf(alarms).getNextScheduledAlarm();
        Intent relaunch = shadowOf(restart.operation).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), relaunch.getComponent().getClassName());
    }
}
