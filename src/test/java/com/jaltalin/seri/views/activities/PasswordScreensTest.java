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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppSettings;
import com.jaltalin.seri.AppHost;
import com.jaltalin.standin.StandInState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Forgot password (from the login screen) and change password (from the settings). */
@RunWith(RobolectricTestRunner.class)
public class PasswordScreensTest {

    private final AccountSteps steps = new AccountSteps();
    private StandInState server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.server();
    }

    @After
    public void closeScreens() {
        steps.closeAll();
    }

    /**
     * Without a web register path, the forgot-password link opens the native screen above the
     * login screen, which stays open.
     */
    private ForgotPasswordActivity openForgotPassword() throws Exception {
        steps.start();
        LoginActivity login = steps.openLogin();
        login.findViewById(R.id.tv_forgot_password).performClick();
        ForgotPasswordActivity forgot = steps.next(login, ForgotPasswordActivity.class);
        assertFalse("the login screen stays below", login.isFinishing());
        return forgot;
    }

    /** Logs in as player1 from Home, then opens the settings' change-password row. */
    private ChangePasswordActivity openChangePassword() throws Exception {
        steps.start();
        LoginActivity login = steps.openLogin();
        logIn(login, "player1", "secret1");
        AppHost.idleUntil(login::isFinishing);
        Activity home = steps.backHome(login);
        AccountSteps.waitUntilLoaded(home);

        home.findViewById(R.id.ib_settings).performClick();
        // Home starts settings for a result with request code 2.
        assertEquals(2, shadowOf(home).getNextStartedActivityForResult().requestCode);
        SettingsActivity settings = steps.next(home, SettingsActivity.class);
        AccountSteps.settingsRow(settings, text(R.string.seri___settings_password_change)).performClick();
        return steps.next(settings, ChangePasswordActivity.class);
    }

    @Test
    public void forgotPasswordSendsTheUserNameAndPhone() throws Exception {
        ForgotPasswordActivity forgot = openForgotPassword();
        // The phone hint is the telephone label formatted with the +30 prefix.
        assertEquals(String.format(text(R.string.seri___telephone), "+30"),
                ((TextInputLayout) forgot.findViewById(R.id.til_phone)).getHint().toString());
        type(forgot, R.id.et_username, "player1");
        type(forgot, R.id.et_phone, "6900000001");
        forgot.findViewById(R.id.btn_send).performClick();
        // The progress view shows while the request is out.
        assertTrue(shown(forgot, R.id.pb_content));
        // Waits for the dialog that reports the outcome; dialogTitle is null while no dialog is
        // shown.
        AppHost.idleUntil(() -> dialogTitle() != null);

        assertEquals(text(R.string.seri___dialog_pass_reset), dialogTitle());
        confirmDialog();
        // Confirming the reset dialog closes the forgot-password screen.
        assertTrue(forgot.isFinishing());
    }

    // Its checks before the request, and a user name and phone that match no account (422).
    @Test
    public void forgotPasswordChecksItsFieldsAndSaysWhenNoAccountMatches() throws Exception {
        ForgotPasswordActivity forgot = openForgotPassword();
        forgot.findViewById(R.id.btn_send).performClick();
        assertEquals(text(R.string.login___error_username_required), error(forgot, R.id.til_username));
        // An empty phone gets the same username-required text as an empty user name.
        assertEquals(text(R.string.login___error_username_required), error(forgot, R.id.til_phone));

        type(forgot, R.id.et_username, "pl");
        type(forgot, R.id.et_phone, "690");
        forgot.findViewById(R.id.btn_send).performClick();
        // A two-character name and a three-digit phone are both refused as invalid, and the phone
        // error names +30 as well.
        assertEquals(text(R.string.login___error_username_invalid), error(forgot, R.id.til_username));
        assertEquals(String.format(text(R.string.seri___invalid_telephone), "+30"), error(forgot, R.id.til_phone));
        // Both refusals come before any request, so no progress is shown.
        assertFalse(shown(forgot, R.id.pb_content));

        type(forgot, R.id.et_username, "player1");
        type(forgot, R.id.et_phone, "6900000002");
        forgot.findViewById(R.id.btn_send).performClick();
        AppHost.idleUntil(() -> dialogTitle() != null);
        // A name and phone matching no account bring up the reset-error dialog; after confirming
        // it the form shows again and the screen stays open.
        assertEquals(text(R.string.seri___dialog_reset_error), dialogTitle());
        confirmDialog();
        assertTrue(shown(forgot, R.id.ll_content));
        assertFalse(forgot.isFinishing());
    }

    @Test
    public void changePasswordChecksTheOldOneAndStoresTheNewOne() throws Exception {
        ChangePasswordActivity change = openChangePassword();
        type(change, R.id.et_old_password, "secret9");
        type(change, R.id.et_new_password, "secret2");
        change.findViewById(R.id.btn_send).performClick();
        assertTrue(shown(change, R.id.pb_content));
        AppHost.idleUntil(() -> !shown(change, R.id.pb_content));
        // A wrong old password is refused by the server, the error lands on the old-password field
        // and the stored password stays secret1.
        assertEquals(text(R.string.login___error_password_invalid), error(change, R.id.til_old_password));
        assertEquals("secret1", server.accountOf("player1").get("p"));

        type(change, R.id.et_old_password, "secret1");
        // Retyping the field clears its error before the next send.
        assertNull("typing clears the error", error(change, R.id.til_old_password));
        change.findViewById(R.id.btn_send).performClick();
        AppHost.idleUntil(() -> dialogTitle() != null);
        assertEquals(text(R.string.seri___dialog_pass_change), dialogTitle());
        // The server already holds the new password before the dialog is confirmed.
        assertEquals("secret2", server.accountOf("player1").get("p"));
        confirmDialog();

        assertTrue(change.isFinishing());
        // After confirming, the screen closes and AppSettings holds the new password.
        assertEquals("secret2", AppSettings.getPassword());
    }

    // Its checks before the request: both fields required, then each at least 3 characters.
    @Test
    public void changePasswordRefusesMissingAndShortPasswords() throws Exception {
        ChangePasswordActivity change = openChangePassword();
        change.findViewById(R.id.btn_send).performClick();
        // Empty fields get the username-required text, the same one the login screen uses for an
        // empty name.
        assertEquals(text(R.string.login___error_username_required), error(change, R.id.til_old_password));
        assertEquals(text(R.string.login___error_username_required), error(change, R.id.til_new_password));

        type(change, R.id.et_old_password, "se");
        type(change, R.id.et_new_password, "secret2");
        change.findViewById(R.id.btn_send).performClick();
        // Two characters is below the minimum of three.
        assertEquals(text(R.string.login___error_short_password), error(change, R.id.til_old_password));

        type(change, R.id.et_old_password, "secret1");
        type(change, R.id.et_new_password, "se");
        change.findViewById(R.id.btn_send).performClick();
        assertEquals(text(R.string.login___error_short_password), error(change, R.id.til_new_password));
        // None of the refused sends shows progress or changes the server's password.
        assertFalse(shown(change, R.id.pb_content));
        assertEquals("secret1", server.accountOf("player1").get("p"));
    }
}
