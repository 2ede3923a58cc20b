/*
 * Drives account registration end to end through the real screens: Home's login button opens
 * LoginActivity, its register link opens RegisterActivity, and a successful registration finishes
 * that screen and opens ConfirmationActivity for the phone and e-mail codes. Each test reaches the
 * form through openRegister and fills it through fill and pick the way a user would. It then
 * checks both the widgets and the account stored by the server that AppHost.server() returns. The
 * shared AccountSteps instance keeps the screens it opened, so closeScreens must run after every
 * test to tear them down.
 */
package com.jaltalin.seri.views.activities;

import static com.jaltalin.seri.views.activities.AccountSteps.confirmDialog;
import static com.jaltalin.seri.views.activities.AccountSteps.dialogTitle;
import static com.jaltalin.seri.views.activities.AccountSteps.error;
import static com.jaltalin.seri.views.activities.AccountSteps.logIn;
import static com.jaltalin.seri.views.activities.AccountSteps.shown;
import static com.jaltalin.seri.views.activities.AccountSteps.text;
import static com.jaltalin.seri.views.activities.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppSettings;
import com.jaltalin.common.helpers.SessionManager;
import com.jaltalin.seri.AppHost;
import com.jaltalin.standin.StandInServer;
import com.jaltalin.standin.StandInState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Map;

/** Registering an account, and the verification screen that follows it. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * A new instance per test, since JUnit 4 builds a fresh test object for each test method, so
     * no screens carry over between tests.
     */
    private final AccountSteps steps = new AccountSteps();
    private StandInState server;

    @Before
    public void startServer() throws Exception {
        // Fetched before every test so each test reads the state the app talks to; tests change it
        // (setVerified, stop and start) and read accounts and sessions back from it.
        server = AppHost.server();
    }

    @After
    public void closeScreens() {
        steps.closeAll();
    }

    /** Home, its login button, then the login screen's register link. */
    private RegisterActivity openRegister() throws Exception {
        steps.start();
        LoginActivity login = steps.openLogin();
        login.findViewById(R.id.btn_register).performClick();
        RegisterActivity register = steps.next(login, RegisterActivity.class);
        // The login screen finishes as it opens the register screen, which is why the register
        // intent can forward its result to Home.
        assertTrue(login.isFinishing());
        return register;
    }

    /** Picks a value in the number picker that a birth-date part opens. */
    private static void pick(RegisterActivity register, int part, Integer value) {
        register.findViewById(part).performClick();
        // The picker is a dialog, and getLatestDialog returns the one the click just opened.
        Dialog picker = ShadowDialog.getLatestDialog();
        // A null value accepts the picker's starting value untouched, which is how the year is
        // chosen.
        if (value != null) ((NumberPicker) picker.findViewById(R.id.numberPicker1)).setValue(value);
        picker.findViewById(R.id.btn_accept).performClick();
    }

    /** Fills the form as a user does: the user name typed key by key, the date from the pickers. */
    private static void fill(RegisterActivity register, String user, String email, String phone) {
        EditText name = register.findViewById(R.id.et_username);
        // Appending one character at a time runs whatever the field does per key, as the first
        // test needs when it types "new bie!" and expects "newbie".
        for (char c : user.toCharArray()) name.append(String.valueOf(c));
        type(register, R.id.et_password, "pass12");
        type(register, R.id.et_email, email);
        type(register, R.id.et_mobile, phone);
        // Day 5 and month 3 with the starting year give 05-03-1980, the birth date the first test
        // checks as seconds.
        pick(register, R.id.tv_date, 5);
        pick(register, R.id.tv_month, 3);
        pick(register, R.id.tv_year, null); // the picker starts at 1980
        ((SwitchCompat) register.findViewById(R.id.sw_age)).setChecked(true);
        ((SwitchCompat) register.findViewById(R.id.sw_promo)).setChecked(true);
    }

    /** Registers "newbie" and opens the verification screen the registration starts. */
    private ConfirmationActivity registerNewbie() throws Exception {
        RegisterActivity register = openRegister();
        fill(register, "newbie", "newbie@seri.test", "6911111111");
        register.findViewById(R.id.btn_register).performClick();
        // The register screen finishes only once registration and its follow-up login have
        // succeeded; the failure test shows it stays open when that login fails.
        AppHost.idleUntil(register::isFinishing);
        return steps.next(register, ConfirmationActivity.class);
    }

    private static String title(ConfirmationActivity confirmation) {
        // The text at tv_no_group_message names the code the screen asks for: the mobile-code
        // title first, then the e-mail-code title.
        return ((TextView) confirmation.findViewById(R.id.tv_no_group_message)).getText().toString();
    }

    private static void enterCode(ConfirmationActivity confirmation, String code) {
        // cedt_group_name takes the code and btn_create_group submits it; waiting for pb_content
        // to hide waits for the server's answer to the check.
        type(confirmation, R.id.cedt_group_name, code);
        confirmation.findViewById(R.id.btn_create_group).performClick();
        AppHost.idleUntil(() -> !shown(confirmation, R.id.pb_content));
    }

    @Test
    public void registeringANewAccountOpensTheVerificationScreenAndHomeReloads() throws Exception {
        RegisterActivity register = openRegister();
        // FLAG_ACTIVITY_FORWARD_RESULT makes the register screen's result go to the activity that
        // started the finished login screen.
        assertTrue("its result goes to Home", (register.getIntent().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        fill(register, "new bie!", "newbie@seri.test", "6911111111");
        // Typed key by key, the space and the '!' never reach the field.
        assertEquals("newbie", ((EditText) register.findViewById(R.id.et_username)).getText().toString());
        register.findViewById(R.id.btn_register).performClick();
        // The loader shows as soon as the request leaves, before any idling.
        assertTrue(shown(register, R.id.loader));
        AppHost.idleUntil(register::isFinishing);

        Map<String, Object> account = server.accountOf("newbie");
        assertEquals("newbie@seri.test", account.get("e"));
        assertEquals("6911111111", account.get("pn"));
        // db is whole seconds: the date parsed in the default time zone, in milliseconds, divided
        // by 1000. It is compared as a Long, so the stored value must be a Long as well.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").parse("05-03-1980").getTime() / 1000, account.get("db"));
        assertEquals(true, account.get("promo"));
        // The follow-up login left a session for the new user at the server.
        assertTrue(server.hasSession("newbie"));

        ConfirmationActivity confirmation = steps.next(register, ConfirmationActivity.class);
        // Defaults of true make these fail if the extras are missing, so they prove pv and ev
        // arrived as false.
        assertFalse(confirmation.getIntent().getBooleanExtra("pv", true));
        assertFalse(confirmation.getIntent().getBooleanExtra("ev", true));
        assertEquals(text(R.string.seri___mobile_code_title), title(confirmation));

        Activity home = steps.backHome(register);
        // Home's spinner is checked before waiting so the reload is seen starting; waitUntilLoaded
        // then lets it end.
        assertTrue("Home reloads", shown(home, R.id.pb_content));
        AccountSteps.waitUntilLoaded(home);
        assertTrue(shown(home, R.id.ib_help));
    }

    @Test
    public void theVerificationScreenTakesThePhoneCodeThenTheEmailCode() throws Exception {
        ConfirmationActivity confirmation = registerNewbie();
        // The OK button stays disabled while the code field is empty.
        assertFalse("no code, no OK", confirmation.findViewById(R.id.btn_create_group).isEnabled());

        confirmation.findViewById(R.id.tv_resend_code).performClick();
        // Resending goes to the server first, and the dialog appears only with its answer, hence
        // the wait.
        AppHost.idleUntil(() -> dialogTitle() != null);
        assertEquals(text(R.string.seri___dialog_phone_resent), dialogTitle());
        confirmDialog();

        enterCode(confirmation, "1111");
        // The phone code sets pv on the account while the screen stays open and switches to the
        // e-mail code.
        assertEquals(true, server.accountOf("newbie").get("pv"));
        assertEquals(text(R.string.seri___email_code_title), title(confirmation));
        assertFalse(confirmation.isFinishing());

        confirmation.findViewById(R.id.tv_resend_code).performClick();
        // The wait matches the e-mail title, because the earlier phone dialog would already pass a
        // plain non-null check.
        AppHost.idleUntil(() -> text(R.string.seri___dialog_email_resent).equals(dialogTitle()));
        confirmDialog();

        enterCode(confirmation, "2222");
        // Only the second code finishes the screen, and the user stays logged in.
        assertTrue(confirmation.isFinishing());
        assertEquals(true, server.accountOf("newbie").get("ev"));
        assertTrue(SessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void closingTheVerificationScreenLogsOut() throws Exception {
        ConfirmationActivity confirmation = registerNewbie();
        // Back is swallowed; only ib_close leaves the screen.
        confirmation.onBackPressed();
        assertFalse("Back does not leave it", confirmation.isFinishing());

        confirmation.findViewById(R.id.ib_close).performClick();
        AppHost.idleUntil(confirmation::isFinishing);

        // Closing reports result code 2 and clears the session locally, at the server and in the
        // stored username and password.
        assertEquals(2, shadowOf(confirmation).getResultCode());
        assertFalse(SessionManager.getInstance().isLoggedIn());
        assertFalse(SessionManager.getInstance().isLoggedInStored());
        assertFalse(server.hasSession("newbie"));
        assertNull(AppSettings.getUsername());
        assertNull(AppSettings.getPassword());

        // Home is resumed by hand as a returning screen would be, after which its header offers
        // ib_login again.
        steps.home.resume();
        assertTrue("Home offers the login again", shown(steps.home.get(), R.id.ib_login));
    }

    // The form's checks, each before any request.
    @Test
    public void theFormRefusesEachWrongFieldBeforeAnyRequest() throws Exception {
        RegisterActivity register = openRegister();
        register.findViewById(R.id.btn_register).performClick();
        // With the age switch off the form reports only that and checks nothing else, so
        // til_username has no error yet.
        assertTrue("the age switch comes first", shown(register, R.id.tv_age_error));
        assertNull(error(register, R.id.til_username));

        ((SwitchCompat) register.findViewById(R.id.sw_age)).setChecked(true);
        assertFalse(shown(register, R.id.tv_age_error));
        // With the switch on and every field empty, each field reports its own error in one pass;
        // mobile and age reuse the username's required text.
        register.findViewById(R.id.btn_register).performClick();
        String required = text(R.string.login___error_username_required);
        assertEquals(required, error(register, R.id.til_username));
        assertEquals(text(R.string.login___error_short_password), error(register, R.id.til_password));
        assertEquals(text(R.string.seri___email_error), error(register, R.id.til_email));
        assertEquals(required, error(register, R.id.til_mobile));
        assertEquals(required, error(register, R.id.til_age));

        type(register, R.id.et_username, "newbie");
        type(register, R.id.et_password, "pass12");
        type(register, R.id.et_email, "newbie@seri");
        // Each value is now present, so the required checks pass and each field's own rule refuses
        // it: an address with no dot after the @, a five-digit phone and 31 February.
        type(register, R.id.et_mobile, "69111");
        pick(register, R.id.tv_date, 31);
        pick(register, R.id.tv_month, 2);
        pick(register, R.id.tv_year, null);
        register.findViewById(R.id.btn_register).performClick();
        assertEquals(text(R.string.seri___email_error), error(register, R.id.til_email));
        // The phone message is formatted with the "+30" prefix.
        assertEquals(String.format(text(R.string.seri___invalid_telephone), "+30"), error(register, R.id.til_mobile));
        assertEquals(text(R.string.seri___invalid_age), error(register, R.id.til_age));

        assertFalse(shown(register, R.id.loader));
        // Idling 300 ms gives any request time to land, so the null account shows none was sent.
        AppHost.idleFor(300);
        assertNull(server.accountOf("newbie"));
    }

    // The registration's failures: values another account has (403), and the follow-up login
    // failing once the account exists (the connection is lost).
    @Test
    public void existingValuesAndAFailedFollowUpLoginAreSaidAndTheFormComesBack() throws Exception {
        RegisterActivity register = openRegister();
        // player1's e-mail is already taken, so the server refuses and nothing is created.
        fill(register, "newbie", "player1@seri.test", "6911111111");
        register.findViewById(R.id.btn_register).performClick();
        AppHost.idleUntil(() -> dialogTitle() != null);
        assertEquals(text(R.string.seri___dialog_existing_values), dialogTitle());
        // sv_register: the form stays shown behind the dialog.
        assertTrue(shown(register, R.id.sv_register));
        assertNull(server.accountOf("newbie"));
        confirmDialog();

        // Only the e-mail changes; the rest of the filled form is sent again as it is.
        type(register, R.id.et_email, "newbie@seri.test");
        register.findViewById(R.id.btn_register).performClick();
        try {
            // Polls the server directly for up to 5000 ms in 10 ms sleeps, without idling the app,
            // so the server can be stopped after it stores the account and before the app acts on
            // the answer.
            long end = System.currentTimeMillis() + 5000;
            while (server.accountOf("newbie") == null && System.currentTimeMillis() < end) Thread.sleep(10);
            // Fails here if the account never appeared within the 5000 ms.
            assertNotNull(server.accountOf("newbie"));
            StandInServer.stop(); // the app has not yet had the answer: its login will find no server
            AppHost.idleUntil(() -> !shown(register, R.id.loader));
        } finally {
            // finally restarts the server even when an assertion above fails, so later tests still
            // have one.
            StandInServer.start();
        }
        // The failed login brings the form back with the error dialog, keeps the screen open and
        // leaves no session, though the account now exists.
        assertTrue(shown(register, R.id.sv_register));
        assertEquals(text(R.string.seri___dialog_error_title), dialogTitle());
        assertFalse(register.isFinishing());
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }

    // Codes: a wrong one is refused; an account whose e-mail is verified is done after the phone.
    @Test
    public void aWrongCodeIsRefusedAndAVerifiedEmailNeedsNoCode() throws Exception {
        // player1 gets an unverified phone and a verified e-mail before logging in, so the login
        // leads to the verification screen with ev true.
        server.setVerified("player1", false, true);
        steps.start();
        LoginActivity login = steps.openLogin();
        logIn(login, "player1", "secret1");
        AppHost.idleUntil(login::isFinishing);
        ConfirmationActivity confirmation = steps.next(login, ConfirmationActivity.class);
        assertTrue(confirmation.getIntent().getBooleanExtra("ev", false));

        enterCode(confirmation, "9999");
        assertEquals(text(R.string.seri___dialog_error_title), dialogTitle());
        assertEquals(text(R.string.seri___mobile_code_title), title(confirmation));
        // A wrong code empties the field and leaves pv false and the phone title in place.
        assertEquals("the field is emptied", "", ((EditText) confirmation.findViewById(R.id.cedt_group_name)).getText().toString());
        assertEquals(false, server.accountOf("player1").get("pv"));
        confirmDialog();

        enterCode(confirmation, "1111");
        // With ev already true, the right phone code finishes the screen without asking for an
        // e-mail code.
        assertTrue(confirmation.isFinishing());
        assertEquals(true, server.accountOf("player1").get("pv"));
    }
}
