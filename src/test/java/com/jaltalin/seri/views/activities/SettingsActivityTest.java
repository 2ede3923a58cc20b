package com.jaltalin.seri.views.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppSettings;
import com.jaltalin.common.helpers.ConfigManager;
import com.jaltalin.common.helpers.LocaleHelper;
import com.jaltalin.common.helpers.PushSettings;
import com.jaltalin.common.helpers.SessionManager;
import com.jaltalin.common.models.SeriConfiguration;
import com.jaltalin.seri.AppHost;
import com.jaltalin.standin.StandInState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The settings screen's jobs, each from the start: the launcher's Home, its settings button, then
 * the row, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private StandInState server;
    /**
     * The launcher's controller, which the helpers click on; the language restart test replaces it
     * with the relaunched Home so that a later openSettings uses the new screen.
     */
    private ActivityController<? extends Activity> home;
    /**
     * Every controller started, in start order; closeScreens reverses it so the newest screen is
     * torn down first and Home, added first, is torn down last.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = AppHost.server();
    }

    @After
    public void closeScreens() {
        // Lets the app's requests still on their way (config, stats, logins) land in this test:
        // the main looper outlives the test, and a late delivery would run in the next one.
        AppHost.idleFor(200);
        Collections.reverse(screens);
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    // ---- helpers: the user's steps -----------------------------------------------------------

    /** Opens the app and waits until Home shows the seris (territory and configuration loaded). */
    private Activity openHome() throws Exception {
        home = AppHost.launch();
        screens.add(home);
        // Runs the looper until three things hold: the server configuration has an article URL,
        // the seri pager is visible, and its adapter has at least one page.
        AppHost.idleUntil(() -> ((SeriConfiguration) ConfigManager.getInstance().getServerConfig()).getArticleUrl() != null
                && home.get().findViewById(R.id.vp_seris).getVisibility() == View.VISIBLE
                && ((android.support.v4.view.ViewPager) home.get().findViewById(R.id.vp_seris)).getAdapter().getCount() > 0);
        while (shadowOf(home.get()).getNextStartedActivity() != null) ; // the first run's walkthrough
        // By now any activity Home started on its own has been drained from the started-activity
        // queue, so the next getNextStartedActivity in logIn or openSettings returns the intent
        // from that tap.
        return home.get();
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails here if the tap started a different screen, rather than building the expected
        // class from a mismatched intent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the returned screen is already laid out and
        // clickable.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Home's login button, the login form with player1, back on Home with result 1. */
    private void logIn() {
        home.get().findViewById(R.id.ib_login).performClick();
        // This intent is kept because receiveResult below matches the result to the request by
        // this intent.
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        LoginActivity login = open(LoginActivity.class, intent);
        ((TextView) login.findViewById(R.id.et_username)).setText("player1");
        ((TextView) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // The form finishes only once the login has completed, so the session check below sees the
        // outcome of the real request.
        AppHost.idleUntil(login::isFinishing);
        assertTrue(SessionManager.getInstance().isLoggedIn());
        // Hands the form's result code back to Home, as the return from startActivityForResult
        // would on a device.
        shadowOf(home.get()).receiveResult(intent, shadowOf(login).getResultCode(), null);
    }

    /**
     * Set by openSettings; the logout test passes it to receiveResult so Home gets the settings
     * screen's result.
     */
    private Intent settingsIntent;

    private SettingsActivity openSettings() {
        home.get().findViewById(R.id.ib_settings).performClick();
        settingsIntent = shadowOf(home.get()).getNextStartedActivity();
        // Home is paused, as it would be when Settings covers it; the logout test later calls
        // home.resume() to bring it back.
        home.pause();
        return open(SettingsActivity.class, settingsIntent);
    }

    /**
     * Reads the rows in on-screen order. Ordinary rows carry tv_info_value and header rows carry
     * tv_setting_header_title; a child with neither would throw a NullPointerException at getText.
     * Logged out, this gives seven titles, starting with "Seri version".
     */
    private static List<String> titles(SettingsActivity settings) {
        List<String> titles = new ArrayList<>();
        ViewGroup rows = settings.findViewById(R.id.ll_settings);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.tv_info_value);
            if (title == null) title = rows.getChildAt(i).findViewById(R.id.tv_setting_header_title);
            titles.add(title.getText().toString());
        }
        return titles;
    }

    /**
     * Only rows with tv_info_value are matched, so a header row can never be returned. The first
     * match wins, and when nothing matches the error lists every title on the screen.
     */
    private static View row(SettingsActivity settings, String title) {
        ViewGroup rows = settings.findViewById(R.id.ll_settings);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.tv_info_value);
            if (text != null && text.getText().toString().equals(title)) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + title + " in " + titles(settings));
    }

    /** Taps the row and returns the screen it started. */
    private static Intent tap(SettingsActivity settings, String title) {
        row(settings, title).performClick();
        // Gives null if the tap started nothing.
        return shadowOf(settings).getNextStartedActivity();
    }

    private static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ---- the rows each session shows ----------------------------------------------------------

    @Test
    public void loggedOutOnlyThePublicRowsShow() throws Exception {
        openHome();
        SettingsActivity settings = openSettings();

        // Logged out, none of the personal rows appear, and Log out is missing too.
        assertEquals(Arrays.asList("Seri version", "Rules", "Terms and conditions", "Questions and answers",
                "Privacy policy", "Language", "Support"), titles(settings));
        assertEquals("V 1.1.16", ((TextView) settings.findViewById(R.id.tv_setting_header_value)).getText().toString());
        assertEquals("English", ((TextView) settings.findViewById(R.id.tv_selection)).getText().toString());
    }

    @Test
    public void loggedInThePersonalRowsShowWithTheStoredSwitchStates() throws Exception {
        openHome();
        logIn();
        // Both stored states are set before the screen opens, so the switches show them on
        // creation: Notifications off and Promotions on.
        PushSettings.getInstance().setPushEnabled(false);
        AppSettings.setPromoOn(true);
        SettingsActivity settings = openSettings();

        List<String> titles = titles(settings);
        // Only the first nine and the last three rows are checked; any rows between them are left
        // unchecked. With 14 rows, for example, rows 9 and 10 would not be checked.
        assertEquals(Arrays.asList("Seri version", "Rules", "Terms and conditions", "Questions and answers",
                "Privacy policy", "Personal", "Notifications", "Promotions", "Change password"), titles.subList(0, 9));
        assertEquals(Arrays.asList("Language", "Support", "Log out"), titles.subList(titles.size() - 3, titles.size()));
        assertFalse(((SwitchCompat) row(settings, "Notifications").findViewById(R.id.switch_setting)).isChecked());
        assertTrue(((SwitchCompat) row(settings, "Promotions").findViewById(R.id.switch_setting)).isChecked());
    }

    // ---- rules and articles ---------------------------------------------------------------------

    @Test
    public void rulesRowOpensTheRulesList() throws Exception {
        openHome();
        RulesActivity rules = open(RulesActivity.class, tap(openSettings(), "Rules"));

        assertTrue(((RecyclerView) rules.findViewById(R.id.rv_rules)).getAdapter().getItemCount() > 0);
    }

    @Test
    public void termsFaqAndPrivacyOpenTheirArticles() throws Exception {
        openHome();
        SettingsActivity settings = openSettings();
        // The article's key from the table below is appended to this base, giving for example base
        // + "terms".
        String base = "http://beta.seri.test:18631/seri/api/article/index/";

        // Each entry holds three values: the row title, the last path segment expected in the
        // loaded URL, and the h1 heading of the served page. Privacy's heading is shorter than its
        // row title.
        String[][] articles = {{"Terms and conditions", "terms", "Terms and conditions"},
                {"Questions and answers", "faq", "Questions and answers"}, {"Privacy policy", "privacy", "Privacy"}};
        for (String[] article : articles) {
            WebViewActivity screen = open(WebViewActivity.class, tap(settings, article[0]));
            String url = shadowOf((WebView) screen.findViewById(R.id.wv_article)).getLastLoadedUrl();
            assertEquals(base + article[1], url);
            assertTrue(page(url).contains("<h1>" + article[2] + "</h1>"));
        }
    }

    @Test
    public void faqRowOnlyWhenConfiguredAndPrivacyFallsBackToTheAppsArticle() throws Exception {
        // With no faq configured the row disappears. With prp empty, the privacy row loads the
        // article asserted below instead.
        server.setConfiguration("faq", null);
        server.setConfiguration("prp", "");
        openHome();
        SettingsActivity settings = openSettings();

        assertFalse(titles(settings).contains("Questions and answers"));
        WebViewActivity privacy = open(WebViewActivity.class, tap(settings, "Privacy policy"));
        assertEquals("http://beta.seri.test:18631/seri/api/article/index/285127",
                shadowOf((WebView) privacy.findViewById(R.id.wv_article)).getLastLoadedUrl());
    }

    // ---- promotions ------------------------------------------------------------------------------

    private void switchPromotionsOn() throws Exception {
        // Clicks the switch once and expects it to be on afterwards, so it must start off. The
        // caller must already be logged in as player1.
        SettingsActivity settings = openSettings();
        ((SwitchCompat) row(settings, "Promotions").findViewById(R.id.switch_setting)).performClick();
        // The toast appears only after the server's reply, so its text marks the point where the
        // server state can be checked.
        AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Your promotion choice was saved", ShadowToast.getTextOfLatestToast());
        assertTrue(server.promoOf("player1"));
        assertTrue(AppSettings.isPromoOn());
    }

    @Test
    public void promotionsSwitchTogglesConsentAtTheServer() throws Exception {
        openHome();
        logIn();
        switchPromotionsOn();
    }

    @Test
    public void promotionsAfterAnEndedSessionLogInAgainAndSendOnce() throws Exception {
        openHome();
        logIn();
        // The server forgets the session, so the consent request must first log in again before
        // the switch can succeed.
        server.endSessions();
        switchPromotionsOn();
        // Extra idle time lets any later request arrive before the server's state is checked a
        // second time.
        AppHost.idleFor(300);
        assertTrue(server.promoOf("player1"));
        assertTrue(server.hasSession("player1"));
    }

    // ---- password ----------------------------------------------------------------------------------

    @Test
    public void passwordRowOpensThePasswordForm() throws Exception {
        openHome();
        logIn();
        open(ChangePasswordActivity.class, tap(openSettings(), "Change password"));
    }

    @Test
    public void passwordRowOpensTheAccountPagesWhenTheServerHasThem() throws Exception {
        // With sr set to register, the same row starts MyAccountActivity, passing the account
        // security page in the extra "url".
        server.setConfiguration("sr", "register");
        openHome();
        logIn();
        Intent intent = tap(openSettings(), "Change password");

        assertEquals(MyAccountActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://beta.seri.test:18631/myaccount/profile/security", intent.getStringExtra("url"));
    }

    // ---- language ------------------------------------------------------------------------------------

    /** Language row: the territory's locales, German, then YES on the restart question. */
    private Integer pickGerman(SettingsActivity settings, boolean restarts) {
        // Tapping the current language opens the choice dialog. The test expects exactly two
        // entries, so callers configure the locales en and de.
        settings.findViewById(R.id.tv_selection).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = choice.getListView();
        List<Object> languages = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) languages.add(list.getAdapter().getItem(i));
        assertEquals(2, languages.size());
        assertTrue(languages.contains("English"));
        int german = languages.indexOf("German");
        list.performItemClick(null, german, german);
        // A short idle lets the restart question replace the choice dialog as the latest dialog.
        AppHost.idleFor(50);

        AlertDialog restart = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The app will restart to change the language. Go on?",
                ((TextView) restart.findViewById(android.R.id.message)).getText().toString());
        // The restart ends the process (System.exit): under the tests its status is kept instead.
        return AppHost.exitOf(() -> {
            restart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // When no restart is expected, the wait ends once another dialog (the error) replaces
            // the question, because the settings screen never finishes. In that case exitOf gives
            // null, as the error test asserts.
            AppHost.idleUntil(() -> settings.isFinishing() || !restarts && ShadowDialog.getLatestDialog() != restart);
        });
    }

    /** The restart: the launcher's intent is due in 500 ms, every screen closes, the process ends. */
    private Intent assertRestarts(SettingsActivity settings, Integer exit) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE));
        // The relaunch intent is read from the PendingIntent of the next alarm scheduled on the
        // AlarmManager.
        Intent relaunch = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // An exit status of 0 means the process was ended normally.
        assertEquals(Integer.valueOf(0), exit);
        // The stored manual language and the JVM's default locale must both have changed to
        // German.
        assertEquals("de", LocaleHelper.getManualLanguage(settings));
        assertEquals("de", Locale.getDefault().getLanguage());
        return relaunch;
    }

    @Test
    public void languageSendsTheCultureAndRestartsTheAppInIt() throws Exception {
        server.setLocales("en", "de");
        openHome();
        logIn();
        SettingsActivity settings = openSettings();

        Integer exit = pickGerman(settings, true);

        assertEquals("de", server.cultureOf("player1"));
        // Builds Home from the relaunch intent, as the alarm would. home is reassigned and added
        // to screens so that openSettings uses the new Home and teardown closes it.
        home = Robolectric.buildActivity(HomeActivity.class, assertRestarts(settings, exit)).setup();
        screens.add(home);
        // After the restart, the language name is shown in German.
        assertEquals("Deutsch", ((TextView) openSettings().findViewById(R.id.tv_selection)).getText().toString());
    }

    @Test
    public void languageLoggedOutIsAppliedWithoutTheServer() throws Exception {
        server.setLocales("en", "de");
        openHome();
        SettingsActivity settings = openSettings();

        assertRestarts(settings, pickGerman(settings, true));
    }

    @Test
    public void languageErrorShowsTheServersMessageAndChangesNothing() throws Exception {
        server.setLocales("en", "de");
        openHome();
        logIn();
        SettingsActivity settings = openSettings();
        // Sessions end only after Settings is open, so the culture request itself is the one that
        // meets the server's login error.
        server.endSessions();

        Integer exit = pickGerman(settings, false);

        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Login required.", ((TextView) error.findViewById(R.id.tv_dialog_message)).getText().toString());
        assertNull(exit);
        assertFalse(settings.isFinishing());
        assertNull(LocaleHelper.getManualLanguage(settings));
        // An empty culture shows the server never stored one for player1.
        assertEquals("", server.cultureOf("player1"));
        // The shared 401 handling logs in again.
        AppHost.idleUntil(() -> server.hasSession("player1"));
    }

    // In Germany only German and English are offered: the device's English is the row marked, and
    // picking it again changes nothing.
    @Test
    public void languageInGermanyMarksTheDevicesLanguageAmongTheOfferedOnes() throws Exception {
        // With the country DE, only German and English are offered, in that order, even though
        // "el" is also configured.
        server.setCountry("DE");
        server.setLocales("de", "el", "en");
        openHome();
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.tv_selection).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = choice.getListView();

        List<Object> languages = new ArrayList<>();
        List<Object> marked = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list);
            languages.add(row.getText().toString());
            // A bold typeface is what marks the current language.
            if (row.getTypeface() != null && row.getTypeface().getStyle() == Typeface.BOLD) marked.add(row.getText().toString());
        }
        assertEquals(Arrays.asList("German", "English"), languages);
        assertEquals(Arrays.asList("English"), marked);
        // Position 1 is English, which is already current, so no restart question follows and the
        // choice dialog stays the latest dialog.
        list.performItemClick(null, 1, 1);
        AppHost.idleFor(50);
        assertTrue("no restart question", ShadowDialog.getLatestDialog() == choice);
    }

    // ---- support and logout ------------------------------------------------------------------------

    @Test
    public void supportOpensAMailChooserToTheSupportAddress() throws Exception {
        openHome();
        Intent chooser = tap(openSettings(), "Support");

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"support@seri.test"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void logoutEndsTheSessionClosesSettingsAndHomeReloadsLoggedOut() throws Exception {
        openHome();
        logIn();
        SettingsActivity settings = openSettings();
        // A cookie from the login must be present first; otherwise the empty-store check after
        // logout would prove nothing.
        assertFalse(((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies().isEmpty());

        row(settings, "Log out").performClick();
        AppHost.idleUntil(settings::isFinishing);

        // Settings finishes with result 2 on logout, the code that Home is handed below.
        assertEquals(2, shadowOf(settings).getResultCode());
        assertFalse(server.hasSession("player1"));
        assertFalse(SessionManager.getInstance().isLoggedIn());
        assertTrue(((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies().isEmpty());
        // Passes when the stored username is null or empty.
        assertFalse(AppSettings.getUsername() != null && !AppSettings.getUsername().isEmpty());

        Activity h = home.get();
        // As soon as Home receives the logout result, it shows its progress view.
        shadowOf(h).receiveResult(settingsIntent, 2, null);
        assertEquals(View.VISIBLE, h.findViewById(R.id.pb_content).getVisibility());
        // Resuming Home lets it reload. When it finishes, the login button is back and the help
        // button is gone, as in a logged-out session.
        home.resume();
        AppHost.idleUntil(() -> h.findViewById(R.id.vp_seris).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, h.findViewById(R.id.ib_login).getVisibility());
        assertEquals(View.GONE, h.findViewById(R.id.ib_help).getVisibility());
    }
}
