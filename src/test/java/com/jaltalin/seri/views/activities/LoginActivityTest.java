package com.jaltalin.seri.views.activities;

import static com.jaltalin.seri.views.activities.AccountSteps.error;
import static com.jaltalin.seri.views.activities.AccountSteps.logIn;
import static com.jaltalin.seri.views.activities.AccountSteps.shown;
import static com.jaltalin.seri.views.activities.AccountSteps.text;
import static com.jaltalin.seri.views.activities.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppSettings;
import com.jaltalin.common.helpers.SessionManager;
import com.jaltalin.seri.AppHost;
import com.jaltalin.standin.StandInState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * One AccountSteps per test instance; it starts Home, opens the login screen and turns an
     * activity started by one screen into the next screen driven here.
     */
    private final AccountSteps steps = new AccountSteps();
    private StandInState server;

    @Before
    public void startServer() throws Exception {
        // Obtained before each test; tests change it only through their own setVerified and
        // setLocale calls.
        server = AppHost.server();
    }

    @After
    public void closeScreens() {
        steps.closeAll();
    }

    @Test
    public void loggingInWithTheKnownAccountTurnsHomesLoginButtonIntoHelpAndReloadsHome() throws Exception {
        // Home starts logged out, so its login button is visible and its help button is not.
        Activity home = steps.start();
        assertTrue(shown(home, R.id.ib_login));
        assertFalse(shown(home, R.id.ib_help));

        LoginActivity login = steps.openLogin();
        logIn(login, "player1", "secret1");
        // Checked right after submitting and before any idling, while the request is still
        // outstanding.
        assertTrue(shown(login, R.id.loader));
        AppHost.idleUntil(login::isFinishing);

        // The login screen hands back result code 1 and starts no further activity, since a
        // verified account skips the code screens.
        assertEquals(1, shadowOf(login).getResultCode());
        assertNull("a verified account is not asked for codes", shadowOf(login).getNextStartedActivity());
        assertTrue(server.hasSession("player1"));
        assertEquals("player1", SessionManager.getInstance().getUser().getUserName());

        steps.backHome(login);
        // pb_content is checked straight after returning, before waitUntilLoaded idles until Home
        // has finished reloading.
        assertTrue("Home reloads", shown(home, R.id.pb_content));
        AccountSteps.waitUntilLoaded(home);
        // After the reload the help button has replaced the login button.
        assertTrue(shown(home, R.id.ib_help));
        assertFalse(shown(home, R.id.ib_login));
    }

    @Test
    public void aWrongPasswordShowsTheWrongCredentialsText() throws Exception {
        steps.start();
        LoginActivity login = steps.openLogin();
        type(login, R.id.et_username, "player1");
        type(login, R.id.et_password, "secret2");
        // The keyboard's action key sends the field's action id, R.id.login.
        ((EditText) login.findViewById(R.id.et_password)).onEditorAction(R.id.login);
        // Idles until the loader hides, which is when the refused request has come back.
        AppHost.idleUntil(() -> !shown(login, R.id.loader));

        // The refusal lands on the password field's layout, and the form stays up with the screen
        // open and nobody logged in.
        assertEquals(text(R.string.login___error_wrong_credentials), error(login, R.id.til_password));
        assertTrue(shown(login, R.id.sv_login_view));
        assertFalse(login.isFinishing());
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void anEmptyUserNameIsRefusedBeforeAnyRequest() throws Exception {
        steps.start();
        LoginActivity login = steps.openLogin();
        // A user name of only spaces counts as empty and is refused like an empty one.
        logIn(login, "  ", "secret1");

        assertEquals(text(R.string.login___error_username_required), error(login, R.id.til_username));
        // No loader appears because validation stops before a request is made.
        assertFalse(shown(login, R.id.loader));
        // Idles for a while so that a request, had one been sent, would have reached the server
        // before the session check.
        AppHost.idleFor(300);
        assertFalse(server.hasSession("player1"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void aLockedAccountGoesToForgotPassword() throws Exception {
        steps.start();
        LoginActivity login = steps.openLogin();
        logIn(login, "frank", "frank1");
        // This account is answered by starting another screen rather than by finishing, so the
        // wait is for that start.
        AppHost.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        // With no web register path configured, the locked account opens the native
        // ForgotPasswordActivity; MyAccountActivityTest shows the same login opening a web page
        // instead.
        ForgotPasswordActivity forgot = steps.next(login, ForgotPasswordActivity.class);
        assertTrue(shown(forgot, R.id.ll_content));
        assertFalse("the login screen stays below", login.isFinishing());
        assertFalse(shown(login, R.id.loader));
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void theNextStartLogsInByItselfWithTheStoredEncryptedCredentials() throws Exception {
        steps.start();
        LoginActivity login = steps.openLogin();
        logIn(login, "player1", "secret1");
        AppHost.idleUntil(login::isFinishing);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The first login leaves keep-logged-in on, which is why the credentials are stored.
        assertTrue(AppSettings.isKeepLoggedIn());
        String storedUser = prefs.getString("__USERNAME__", "");
        String storedPassword = prefs.getString("__PASSWORD__", "");
        // The stored values must exist but must not contain the plain user name or password, so
        // they are kept transformed rather than as typed.
        assertFalse(storedUser.isEmpty() || storedUser.contains("player1"));
        assertFalse(storedPassword.isEmpty() || storedPassword.contains("secret1"));

        steps.restartApp();
        // The session is gone both in the app and on the server, so the login after the next start
        // must come from the stored values.
        assertFalse(SessionManager.getInstance().isLoggedIn());
        assertFalse(server.hasSession("player1"));

        Activity home = steps.start();
        // Home logs in by itself; no login screen is opened in this part.
        AppHost.idleUntil(() -> SessionManager.getInstance().isLoggedIn());
        assertEquals("player1", SessionManager.getInstance().getUser().getUserName());
        assertTrue(server.hasSession("player1"));
        assertTrue(shown(home, R.id.ib_help));
        assertNull("a verified account is not asked for codes", shadowOf(home).getNextStartedActivity());
    }

    // The next start of an account whose e-mail is verified but not its phone: Home's own login
    // opens the verification screen, which reads the account from the session and needs the phone
    // code only.
    @Test
    public void theNextStartOfAnAccountWithoutVerifiedPhoneAsksForThePhoneCodeOnly() throws Exception {
        // Preset before the first login and again after restartApp, so the state holds when Home
        // logs in by itself.
        server.setVerified("player1", false, true);
        steps.start();
        LoginActivity login = steps.openLogin();
        logIn(login, "player1", "secret1");
        AppHost.idleUntil(login::isFinishing);

        steps.restartApp();
        server.setVerified("player1", false, true);
        Activity home = steps.start();
        AppHost.idleUntil(() -> SessionManager.getInstance().isLoggedIn());
        // The verification screen is started from Home, not from a login screen.
        ConfirmationActivity confirmation = steps.next(home, ConfirmationActivity.class);
        // No "pv" extra is passed, and the title shown is the mobile-code one.
        assertFalse(confirmation.getIntent().hasExtra("pv"));
        assertEquals(text(R.string.seri___mobile_code_title),
                ((TextView) confirmation.findViewById(R.id.tv_no_group_message)).getText().toString());

        type(confirmation, R.id.cedt_group_name, "1111");
        confirmation.findViewById(R.id.btn_create_group).performClick();
        AppHost.idleUntil(confirmation::isFinishing);
        // Once the screen closes, the server has recorded pv as true for the account.
        assertEquals(true, server.accountOf("player1").get("pv"));
    }

    // Rules the login rests on: the password is checked before the user name; the account's
    // locale may come without a region ("en").
    @Test
    public void aShortPasswordIsRefusedFirstAndALocaleWithoutRegionLogsIn() throws Exception {
        steps.start();
        LoginActivity login = steps.openLogin();
        logIn(login, "", "ab");
        // Two characters is below the minimum, and the empty user name gets no error of its own.
        assertEquals(text(R.string.login___error_short_password), error(login, R.id.til_password));
        assertNull(error(login, R.id.til_username));

        // The locale is changed on the server before retrying on the same login screen.
        server.setLocale("player1", "en");
        logIn(login, "player1", "secret1");
        AppHost.idleUntil(login::isFinishing);
        assertEquals(1, shadowOf(login).getResultCode());
        assertTrue(SessionManager.getInstance().isLoggedIn());
    }
}
