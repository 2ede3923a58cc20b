/*
 * Drives HomeActivity from launch under Robolectric on a fixed 360x640dp xhdpi screen, against the
 * server state that AppHost.server() returns before each test. Each test starts Home through
 * launch(), which records every controller in opened so that closeScreens can tear them all down
 * afterwards. start() first marks the walkthrough as seen, so Home goes straight to its cards.
 * pages, cardText and card read the pager's card fragments, and next and open follow the screens
 * Home starts. Tests change the server (settle, setDays, setBuilds, setUnresolved) before
 * launching or pulling, so Home loads the changed data.
 */
package com.jaltalin.seri.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.api.LocalServer.Got;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.AppSettings;
import com.jaltalin.common.helpers.ConfigManager;
import com.jaltalin.common.helpers.SessionManager;
import com.jaltalin.common.models.BaseResponse;
import com.jaltalin.common.models.UserDto;
import com.jaltalin.seri.AppHost;
import com.jaltalin.seri.views.adapters.SeriPagerAdapter;
import com.jaltalin.standin.StandInState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

/** Home, the launcher's screen, run from the start against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeActivityTest {

    /**
     * Replaced by startServer before every test; tests change it before a launch or a pull to
     * shape what Home receives.
     */
    private StandInState server;
    /**
     * Every controller built in this test, in creation order; the first entry is the Home built by
     * launch, which several tests reach as opened.get(0).
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    /**
     * The Home that the helpers read; launch sets it, and the recreate test replaces it with the
     * rebuilt instance.
     */
    private HomeActivity home;

    @Before
    public void startServer() throws Exception {
        server = AppHost.server();
    }

    @After
    public void closeScreens() {
        // Each screen goes through pause, stop and destroy in lifecycle order, so no activity from
        // one test outlives it.
        for (ActivityController<? extends Activity> screen : opened) {
            screen.pause().stop().destroy();
        }
    }

    /** Starts the app as the launcher does (a later start: the walkthrough was seen) and waits for the cards. */
    private HomeActivity start() throws Exception {
        // The flag is stored against the application, so Home does not start WalkthroughActivity
        // before the cards.
        SessionManager.setHasSeenWalkthrough(RuntimeEnvironment.getApplication(), true);
        return launch(true);
    }

    /**
     * With awaitCards false it returns at once, for tests that check what Home does before or
     * instead of showing cards: walkthrough, update, country choice and offline.
     */
    private HomeActivity launch(boolean awaitCards) throws Exception {
        ActivityController<Activity> screen = AppHost.launch();
        opened.add(screen);
        home = (HomeActivity) screen.get();
        if (awaitCards) {
            // Card 1 is a contest that has not started and hides its stats, so its big prize is
            // polled instead. cardText reads as empty until the pager, the page's view and a shown
            // text view all exist, so this also waits out pages still being built.
            AppHost.idleUntil(() -> cardText(0, R.id.tv_stats_fourth).length() > 0
                    && cardText(1, R.id.tv_seri_big_prize).length() > 0 && cardText(2, R.id.tv_stats_fourth).length() > 0);
        }
        return home;
    }

    private SeriPagerAdapter pages() {
        // Null until Home has given the pager an adapter; cardText guards against that.
        return (SeriPagerAdapter) ((ViewPager) home.findViewById(R.id.vp_seris)).getAdapter();
    }

    private String cardText(int page, int id) {
        // Each guard turns a missing adapter, page or fragment view into an empty string, so
        // idleUntil can poll this while loading is still under way.
        if (pages() == null || pages().getCount() <= page || pages().getFragment(page).getView() == null) return "";
        View view = pages().getFragment(page).getView().findViewById(id);
        // A view that is not shown (for example inside a GONE stats block) reads as empty, the
        // same as one not yet filled.
        return view == null || !view.isShown() ? "" : ((TextView) view).getText().toString();
    }

    private View card(int page, int id) {
        // Does no checks, unlike cardText, so it is only used after start() has waited for the
        // cards.
        return pages().getFragment(page).getView().findViewById(id);
    }

    private static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a later call sees
        // the following start or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        return intent;
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs the whole start-up sequence through resume, so the screen is ready for
        // clicks; adding it to opened gets it destroyed after the test.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * A pull down the contest list, as a finger does. The library takes it (the spinner shows) and,
     * once its spinner has settled, calls the list's refresh listener: Robolectric does not draw the
     * frames that end that view animation, so the listener is called as the library would.
     */
    private void pull() throws Exception {
        SwipeRefreshLayout list = home.findViewById(R.id.srl_content);
        // The finger goes down the middle of the list at y 20 and ends at y 1000, far past the
        // pull distance, so the layout starts refreshing.
        float x = list.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 20, 0));
        // 25 moves at y 40, 80 and so on up to 1000, each stamped y ms after the down, so event
        // times rise with the finger.
        for (int y = 40; y <= 1000; y += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 1040, MotionEvent.ACTION_UP, x, 1000, 0));
        assertTrue(list.isRefreshing());
        // The listener sits in the private field mListener, read by reflection; if the library
        // renames that field, this throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list)).onRefresh();
    }

    @Test
    public void theCardsListTheStandInsContestsWithTheirStatsPrizesAndCountdowns() throws Exception {
        start();

        // Three cards, in the order the server lists them: the running Autumn contest, Winter (not
        // started) and Summer (ended).
        assertEquals(3, pages().getCount());
        assertEquals("Autumn Seri", cardText(0, R.id.tv_seri_name));
        assertEquals("6", cardText(0, R.id.tv_stats_first));
        assertEquals("Seri players", cardText(0, R.id.tv_stats_first_subtitle));
        assertEquals("4", cardText(0, R.id.tv_stats_sec));
        assertEquals("4", cardText(0, R.id.tv_stats_third));
        assertEquals("500", cardText(0, R.id.tv_stats_fourth));
        assertEquals("Streak 20: 10,000€", cardText(0, R.id.tv_seri_big_prize));
        assertEquals("days to the end", cardText(0, R.id.tv_days_remaining_title));

        assertEquals("Winter Seri", cardText(1, R.id.tv_seri_name));
        assertEquals("Streak 15: 5,000€", cardText(1, R.id.tv_seri_big_prize));
        assertEquals("days to the start", cardText(1, R.id.tv_days_remaining_title));
        // A contest that has not started hides its whole stats block.
        assertFalse(card(1, R.id.ll_seri_stats).isShown());

        assertEquals("Summer Seri", cardText(2, R.id.tv_seri_name));
        assertEquals("300", cardText(2, R.id.tv_stats_fourth));
        assertEquals("Ended", cardText(2, R.id.tv_days_remaining_title));
        assertTrue(card(2, R.id.iv_lock).isShown());
        assertFalse(home.findViewById(R.id.pb_content).isShown());
        // No newer build: no update offer.
        assertNull(home.findViewById(R.id.btn_skip));
    }

    @Test
    public void aCardsPageMadeAnewHoldsOneCardFace() throws Exception {
        start();
        // Detaching and reattaching rebuilds the page's view through the same path the pager
        // takes.
        Fragment page = pages().getFragment(0);

        // As the pager does when a page leaves the kept range and comes back.
        home.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        AppHost.idleFor(50);

        // More than one child fragment would mean the card face was added again on top of the
        // restored one.
        assertEquals(1, page.getChildFragmentManager().getFragments().size());
        assertEquals("Autumn Seri", cardText(0, R.id.tv_seri_name));
    }

    @Test
    public void aPullReloadsTheCardsFromTheServer() throws Exception {
        start();
        assertEquals("4", cardText(0, R.id.tv_stats_sec));

        // Question 106 is settled: anna's streak in the running contest grows to 5.
        server.settle(106, 0);
        // pull() only calls the refresh listener; idleUntil then waits for the reloaded stats to
        // reach card 0.
        pull();
        AppHost.idleUntil(() -> cardText(0, R.id.tv_stats_sec).equals("5"));

        assertEquals("Autumn Seri", cardText(0, R.id.tv_seri_name));
    }

    @Test
    public void aPullShowsTheNewListOnTheCardsBeforeTheirStatsArrive() throws Exception {
        start();
        TextView dates = (TextView) card(1, R.id.tv_seri_duration);
        String before = dates.getText().toString();
        // Moves contest 2's start and end so that the reload brings a different tv_seri_duration
        // text on card 1.
        server.setDays(2, 6, 12);
        List<String> shown = new ArrayList<>();
        // What the second card holds when the new list reaches the pager, before any stats arrive
        // (the pager shows again with the first card's prizes, maybe before this card's).
        pages().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                shown.add(dates.getText().toString());
            }
        });

        pull();
        // Waits for at least one data-set change and for the new dates. The assertion below then
        // requires that the first change already carried the new dates, not the old ones.
        AppHost.idleUntil(() -> !shown.isEmpty() && !dates.getText().toString().equals(before));

        assertEquals(dates.getText().toString(), shown.get(0));
    }

    @Test
    public void contestsReachingIntoTheNextYearCountTheirDaysOn() throws Exception {
        // Days are counted in UTC from today to 5 January of next year; for example, 16 days
        // before that day toJanuary5 is 16.
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        int toJanuary5 = (int) ChronoUnit.DAYS.between(today, LocalDate.of(today.getYear() + 1, 1, 5));
        // Contest 1 began 3 days ago and ends toJanuary5 days from now; contest 2 starts
        // toJanuary5 - 2 days from now and ends 4 days after 5 January, so both cross the year's
        // end.
        server.setDays(1, -3, toJanuary5);
        server.setDays(2, toJanuary5 - 2, toJanuary5 + 4);
        start();

        assertEquals("days to the end", cardText(0, R.id.tv_days_remaining_title));
        // The end countdown is one more than the days until the end day: with toJanuary5 = 16 the
        // card reads 17, so the end day itself counts.
        assertEquals(String.valueOf(toJanuary5 + 1), cardText(0, R.id.tv_days_remaining));
        assertEquals("days to the start", cardText(1, R.id.tv_days_remaining_title));
        // The start countdown is the plain day difference: with toJanuary5 = 16 it reads 14.
        assertEquals(String.valueOf(toJanuary5 - 2), cardText(1, R.id.tv_days_remaining));
        assertFalse(card(1, R.id.ll_seri_stats).isShown());
    }

    /** Made anew (a rotation), Home's restored cards close it and start one Home in its place. */
    @Test
    public void homeMadeAnewClosesAndStartsOneHome() throws Exception {
        start();
        // Clears the starts from the first launch, so next() sees only what the recreated Home
        // starts.
        shadowOf(home).clearNextStartedActivities();

        // recreate rebuilds the activity inside the same controller, so get() afterwards returns
        // the new instance.
        opened.get(0).recreate();
        AppHost.idleFor(100);
        home = (HomeActivity) opened.get(0).get();

        assertTrue(home.isFinishing());
        assertEquals(HomeActivity.class.getName(), next(home).getComponent().getClassName());
        // A second start waiting here would mean the recreated Home started more than one Home.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aCardOpensItsContestWithItsExtras() throws Exception {
        start();

        card(0, R.id.cv_play).performClick();

        Intent intent = next(home);
        assertEquals(SeriActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("seriId", 0));
        assertEquals("Autumn Seri", intent.getStringExtra("seriName"));
        // 86400000 ms is one day, so from is 3 days back and to is 4 days ahead; both are
        // formatted as d MMM yyyy, the same way as the extras.
        long from = System.currentTimeMillis() - 3 * 86400000L;
        long to = System.currentTimeMillis() + 4 * 86400000L;
        assertEquals(AppHelper.formatDate(from, "d MMM yyyy"), intent.getStringExtra("seriDateFrom"));
        assertEquals(AppHelper.formatDate(to, "d MMM yyyy"), intent.getStringExtra("seriDateTo"));
        assertFalse(intent.getBooleanExtra("isFinished", true));
        assertTrue(intent.getBooleanExtra("hasWins", false));
        assertEquals(2, intent.getIntExtra("seriLifes", 0));
    }

    @Test
    public void aCardsStatsOpenItsLeaderboard() throws Exception {
        start();

        card(0, R.id.ll_seri_stats).performClick();

        Intent intent = next(home);
        assertEquals(LeaderboardActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("seriId", 0));
        assertEquals("Autumn Seri", intent.getStringExtra("seriName"));
        assertEquals(6, intent.getIntExtra("seriPlayers", 0));
        assertEquals(2, intent.getIntExtra("seriGroups", 0));
        assertFalse(intent.getBooleanExtra("isFinished", true));
        assertEquals(2, intent.getIntExtra("lives", 0));
    }

    @Test
    public void loginOpensTheLoginScreenAndALoginBringsHelpWhichOpensTheSixRules() throws Exception {
        start();
        // Logged out, Home shows login and hides help; after a login the two swap.
        assertTrue(home.findViewById(R.id.ib_login).isShown());
        assertFalse(home.findViewById(R.id.ib_help).isShown());

        home.findViewById(R.id.ib_login).performClick();
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Home asks for the login screen's result with request code 1 (settings uses 2).
        assertEquals(1, login.requestCode);

        // The login screen's work (another screen's job): the login and the result it hands back.
        Got<BaseResponse<UserDto>> in = new Got<>();
        // Logs in directly with Home as context instead of going through LoginActivity's form; in
        // receives the response, and idleUntil waits for it.
        SessionManager.getInstance().performLogin(home, "player1", "secret1", null, false, in, null, null, null, null, null);
        AppHost.idleUntil(() -> in.value != null);
        ActivityController<? extends Activity> screen = opened.get(0);
        // The result is delivered between pause and resume, as happens when a started screen
        // finishes, so Home's resume sees the logged-in session.
        screen.pause();
        shadowOf(home).receiveResult(login.intent, 1, null);
        screen.resume();

        assertTrue(home.findViewById(R.id.ib_help).isShown());
        assertFalse(home.findViewById(R.id.ib_login).isShown());
        home.findViewById(R.id.ib_help).performClick();
        // The intent that help started is built here into a real RulesActivity.
        RulesActivity rules = open(RulesActivity.class, next(home));
        AppHost.idleFor(50);

        RecyclerView list = rules.findViewById(R.id.rv_rules);
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Answer every day", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // Only rows that fit are laid out, so the list is scrolled to the sixth row before
        // findViewByPosition can return it.
        list.scrollToPosition(5);
        AppHost.idleFor(50);
        View last = list.getLayoutManager().findViewByPosition(5);
        assertEquals("Contact us", ((TextView) last.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) last.findViewById(R.id.tv_message)).getText().toString()
                .contains(AppHelper.getString(R.string.email_support)));

        rules.findViewById(R.id.iv_back).performClick();
        assertTrue(rules.isFinishing());
    }

    @Test
    public void settingsOpensTheSettingsScreen() throws Exception {
        start();

        home.findViewById(R.id.ib_settings).performClick();

        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(2, settings.requestCode);
    }

    @Test
    public void theWalkthroughShowsOnTheFirstStartPagesForwardAndBackAndSkipEndsItForGood() throws Exception {
        // The walkthrough flag is not set before this launch, so Home starts WalkthroughActivity.
        launch(false);

        Intent intent = next(home);
        assertEquals(WalkthroughActivity.class.getName(), intent.getComponent().getClassName());
        WalkthroughActivity walkthrough = open(WalkthroughActivity.class, intent);
        ViewPager pager = walkthrough.findViewById(R.id.viewpager);
        View back = walkthrough.findViewById(R.id.tv_previous);
        assertEquals(0, pager.getCurrentItem());
        assertFalse(back.isShown());

        walkthrough.findViewById(R.id.tv_next).performClick();
        AppHost.idleFor(50);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(back.isShown());
        back.performClick();
        AppHost.idleFor(50);
        assertEquals(0, pager.getCurrentItem());
        // Paging forward and back does not mark the walkthrough as seen; only skip does.
        assertFalse(SessionManager.hasSeenWalkthrough(walkthrough));

        walkthrough.findViewById(R.id.tv_skip).performClick();
        assertTrue(walkthrough.isFinishing());
        assertTrue(SessionManager.hasSeenWalkthrough(walkthrough));

        ActivityController<? extends Activity> screen = opened.get(0);
        // After skip, pausing and resuming Home must not start the walkthrough again.
        screen.pause().resume();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aNewerMandatoryBuildShowsTheUpdateScreenWithoutSkip() throws Exception {
        server.setBuilds(2, 2);
        launch(false);

        // The update screen's views are looked up only once tv_update_message exists; with no
        // newer build, btn_skip is absent altogether.
        AppHost.idleUntil(() -> home.findViewById(R.id.tv_update_message) != null);
        assertTrue(home.findViewById(R.id.tv_update_message).isShown());
        assertFalse(home.findViewById(R.id.btn_skip).isShown());
    }

    @Test
    public void whenTheServerCannotTellTheCountryTheUserChoosesItAndCancellingClosesHome() throws Exception {
        server.setUnresolved(true);
        SessionManager.setHasSeenWalkthrough(RuntimeEnvironment.getApplication(), true);
        launch(false);
        // A cannot-resolve answer from the server makes Home show a country choice dialog.
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null);

        android.support.v7.app.AlertDialog countries = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels the choice; Home then finishes and starts no other screen.
        countries.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idleFor(50);

        assertTrue(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void offlineTheNoInternetDialogShowsAndNothingLoads() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat itself as offline.
        shadowOf(network).setActiveNetworkInfo(null);

        launch(false);
        // A fixed wait, since the check is that nothing happened: no territory request reached the
        // server and no screen started.
        AppHost.idleFor(200);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(AppHelper.getString(R.string.seri___dialog_no_internet_message),
                ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        assertTrue(server.territoryRequests().isEmpty());
        assertNull(shadowOf(home).getNextStartedActivity());
        dialog.dismiss();
    }

    @Test
    public void onAnOldHuaweiDeviceTheProtectedAppsPromptLeadsToTheSystemScreen() throws Exception {
        // Manufacturer and brand are set, and SDK_INT is forced to 23 for the launch only. The
        // finally block restores the real value because the static field outlives this test.
        ShadowBuild.setManufacturer("HUAWEI");
        ShadowBuild.setBrand("HUAWEI");
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            start();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.cb_reminder)).setChecked(true);
        ((android.support.v7.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(50);

        assertTrue(AppSettings.isHuaweiReminderChecked());
        assertTrue(AppSettings.isHuaweiProtectedApp());
        Intent intent = next(home);
        assertEquals("com.huawei.systemmanager.optimize.process.ProtectActivity", intent.getComponent().getClassName());
    }
}
