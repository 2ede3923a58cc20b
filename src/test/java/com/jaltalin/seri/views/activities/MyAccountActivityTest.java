/*
 * Covers the account flows that open MyAccountActivity instead of a native screen once "sr" is
 * set. It covers the login screen's register and forgot-password links, a locked login and the
 * settings' password row. Each test checks the URL the WebView last loaded under MY_ACCOUNT. It
 * then calls, by reflection, the bridge method the page would call and checks what the activity
 * starts or whether it finishes.
 */
package com.jaltalin.seri.views.activities;

import static com.jaltalin.seri.views.activities.AccountSteps.logIn;
import static com.jaltalin.seri.views.activities.AccountSteps.shown;
import static com.jaltalin.seri.views.activities.AccountSteps.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.seri.AppHost;
import com.jaltalin.standin.StandInState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

/**
 * The web account pages, used instead of the app's own screens when the configuration has a web
 * register path (sr). The WebView loads nothing here: the loaded URL and the JavaScript bridge
 * are read back, and the bridge is called as the page would.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {

    /**
     * Base of every expected URL; each test appends the page path (register, forgotpassword,
     * profile/security).
     */
    private static final String MY_ACCOUNT = "http://beta.seri.test:18631/myaccount/";

    private final AccountSteps steps = new AccountSteps();
    private StandInState server;

    @Before
    public void startServerWithAWebRegisterPath() throws Exception {
        server = AppHost.server();
        // Set before steps.start(), so the screens opened afterwards take the web paths.
        server.setConfiguration("sr", "register");
    }

    @After
    public void closeScreens() {
        steps.closeAll();
    }

    private static String loadedUrl(MyAccountActivity page) {
        // getLastLoadedUrl gives only the most recent load, so it is read right after the page
        // opens.
        return shadowOf((WebView) page.findViewById(R.id.wv_article)).getLastLoadedUrl();
    }

    /** Calls the page's bridge ("Android") as the page's JavaScript does. */
    private static void callBridge(MyAccountActivity page, String name, String... args) throws Exception {
        Object bridge = shadowOf((WebView) page.findViewById(R.id.wv_article)).getJavascriptInterface("Android");
        assertNotNull(bridge);
        // Every bridge method here takes only String parameters, so the lookup types are built to
        // match args; a call with no args finds a no-argument method.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method method = bridge.getClass().getMethod(name, types);
        // Allows the reflective call when the bridge class itself is not public.
        method.setAccessible(true);
        // The cast passes the strings as the argument list rather than as one array argument.
        method.invoke(bridge, (Object[]) args);
    }

    @Test
    public void theRegisterLinkOpensTheWebRegistrationWhichConfirmsBackToLogin() throws Exception {
        steps.start();
        LoginActivity login = steps.openLogin();
        assertTrue(shown(login, R.id.tv_title));
        // The title is the login prompt formatted with the full brand name.
        assertEquals(String.format(text(R.string.seri___login_prompt), text(R.string.full_brand_name)),
                ((TextView) login.findViewById(R.id.tv_title)).getText().toString());

        login.findViewById(R.id.btn_register).performClick();
        MyAccountActivity page = steps.next(login, MyAccountActivity.class);
        assertEquals(MY_ACCOUNT + "register", loadedUrl(page));
        // JavaScript must be on for the page to reach the bridge at all.
        assertTrue(((WebView) page.findViewById(R.id.wv_article)).getSettings().getJavaScriptEnabled());

        // registrationconfirmed finishes the page, opens the login screen and logs a signUp entry
        // under the Answers tag.
        callBridge(page, "registrationconfirmed");
        assertTrue(page.isFinishing());
        steps.next(page, LoginActivity.class);
        // Index 0: the sign-up entry must be the first one logged under that tag in this test.
        assertEquals("signUp{}", ShadowLog.getLogsForTag("Answers").get(0).msg);
    }

    @Test
    public void forgotPasswordAndALockedAccountOpenTheWebForgotPasswordPage() throws Exception {
        steps.start();
        LoginActivity login = steps.openLogin();
        login.findViewById(R.id.tv_forgot_password).performClick();
        // Unlike the native variant, the login screen finishes when it hands over to the web page.
        assertTrue(login.isFinishing());
        MyAccountActivity page = steps.next(login, MyAccountActivity.class);
        assertEquals(MY_ACCOUNT + "forgotpassword", loadedUrl(page));
        // myaccountclose only finishes the page.
        callBridge(page, "myaccountclose");
        assertTrue(page.isFinishing());

        // Resumes the Home that steps kept, so a second login screen can be opened from it.
        steps.home.resume();
        LoginActivity again = steps.openLogin();
        logIn(again, "frank", "frank1");
        // Here the locked login finishes the login screen and adds reason=locked to the
        // forgot-password page.
        AppHost.idleUntil(again::isFinishing);
        MyAccountActivity locked = steps.next(again, MyAccountActivity.class);
        assertEquals(MY_ACCOUNT + "forgotpassword?reason=locked", loadedUrl(locked));
    }

    @Test
    public void theAccountPagesGetTheSessionCookieAndTheirMailAndLinksLeaveTheApp() throws Exception {
        steps.start();
        LoginActivity login = steps.openLogin();
        logIn(login, "player1", "secret1");
        AppHost.idleUntil(login::isFinishing);
        Activity home = steps.backHome(login);
        AccountSteps.waitUntilLoaded(home);
        home.findViewById(R.id.ib_settings).performClick();
        shadowOf(home).getNextStartedActivityForResult();
        SettingsActivity settings = steps.next(home, SettingsActivity.class);
        AccountSteps.settingsRow(settings, text(R.string.seri___settings_password_change)).performClick();
        MyAccountActivity page = steps.next(settings, MyAccountActivity.class);

        String url = MY_ACCOUNT + "profile/security";
        assertEquals(url, loadedUrl(page));
        String cookies = CookieManager.getInstance().getCookie(url);
        // Login must leave a seri_session cookie for the page's URL; the cookie string is the
        // failure message.
        assertTrue(cookies, cookies != null && cookies.contains("seri_session="));

        // passwordchanged opens the login screen; the same page object is used below, because the
        // bridge calls go straight to it.
        callBridge(page, "passwordchanged");
        steps.next(page, LoginActivity.class);

        // Bridge arguments are JSON strings; extlinkclicked opens the url with ACTION_VIEW and
        // leaves the page open.
        callBridge(page, "extlinkclicked", "{\"url\":\"http://seri.test/help\"}");
        Intent link = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://seri.test/help", link.getDataString());
        assertFalse(page.isFinishing());

        // mailtoclicked wraps an ACTION_SEND, with the address in EXTRA_EMAIL, in a chooser, and
        // unlike the link it finishes the page.
        callBridge(page, "mailtoclicked", "{\"address\":\"help@seri.test\"}");
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"help@seri.test"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(page.isFinishing());
    }
}
