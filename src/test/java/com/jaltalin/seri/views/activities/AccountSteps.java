/*
 * Helper that walks the account jobs the way a user does and owns every activity controller it
 * builds. start launches Home with the walkthrough marked as seen, and openLogin and next build
 * each later screen from the intent the screen before it queued. backHome hands a closed screen's
 * result back to Home under request code 1. Every controller goes into screens, so closeAll can
 * tear them down newest first, and restartApp builds on closeAll to begin a new process. The
 * static helpers read fields, errors, dialogs and settings rows by view id.
 */
package com.jaltalin.seri.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.helpers.ForegroundDetector;
import com.jaltalin.common.helpers.SessionManager;
import com.jaltalin.seri.AppHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The steps of the account jobs as a user takes them, from the app's start: Home, its login
 * button, the screens each one opens. Keeps the screens it opens and closes them at the end.
 */
final class AccountSteps {

    /**
     * Controllers in the order they were built; closeAll reverses and clears the list, so it holds
     * only the screens opened since the last close.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    ActivityController<Activity> home;

    /** Starts the app as the launcher does (walkthrough already seen) and waits until Home has loaded. */
    Activity start() throws Exception {
        // With the walkthrough marked as seen before launch, Home queues no walkthrough, so the
        // next intent after a tap is the screen the test expects.
        SessionManager.setHasSeenWalkthrough(RuntimeEnvironment.getApplication(), true);
        home = AppHost.launch();
        screens.add(home);
        waitUntilLoaded(home.get());
        return home.get();
    }

    static void waitUntilLoaded(Activity home) {
        // Home counts as loaded once its pb_content progress view is no longer VISIBLE, whether it
        // became GONE or INVISIBLE.
        AppHost.idleUntil(() -> home.findViewById(R.id.pb_content).getVisibility() != View.VISIBLE);
    }

    /** Taps Home's login button; Home asks for the login screen's result (request 1). */
    LoginActivity openLogin() {
        home.get().findViewById(R.id.ib_login).performClick();
        // Request code 1 is the one backHome later hands to onActivityResult, so the two must stay
        // equal.
        assertEquals(1, shadowOf(home.get()).getNextStartedActivityForResult().requestCode);
        // Home is paused before the login screen is set up, as it loses the front when another
        // screen opens over it.
        home.pause();
        return next(home.get(), LoginActivity.class);
    }

    /** Opens the screen started next (the started screens are kept app-wide, oldest first). */
    <T extends Activity> T next(Activity from, Class<T> screen) {
        // The intent comes off the started-activity queue. The test fails with "no screen started"
        // when the queue is empty, and on the class check when a different screen was queued.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start, resume and visible, so it is ready for
        // clicks when returned; keeping its controller lets closeAll end it later.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Hands a closed screen's result to Home for request 1, as the system does, and returns to Home. */
    Activity backHome(Activity closed) {
        // The result code and data are whatever the closed screen set with setResult. Home gets
        // them under request 1, then resume brings it back to the front.
        shadowOf(home.get()).callOnActivityResult(1, shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        home.resume();
        return home.get();
    }

    /** The error text shown under a form field. */
    static CharSequence error(Activity screen, int layout) {
        return ((TextInputLayout) screen.findViewById(layout)).getError();
    }

    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Types the user name and password and taps login. */
    static void logIn(LoginActivity login, String user, String password) {
        type(login, R.id.et_username, user);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
    }

    static boolean shown(Activity screen, int view) {
        return screen.findViewById(view).getVisibility() == View.VISIBLE;
    }

    /** The title of the app's dialog shown last, or null when none is showing. */
    static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView title = dialog.findViewById(R.id.tv_dialog_title);
        return title == null ? null : title.getText().toString();
    }

    /** Taps the confirm button of the dialog shown last. */
    static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
    }

    /** The settings screen's row with the given title. */
    static View settingsRow(Activity settings, String title) {
        ViewGroup rows = settings.findViewById(R.id.ll_settings);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView rowTitle = rows.getChildAt(i).findViewById(R.id.tv_info_value);
            if (rowTitle != null && title.equals(rowTitle.getText().toString())) return rows.getChildAt(i);
        }
        throw new AssertionError("no settings row " + title);
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Ends the app's process and starts a new one on the same device (its files and preferences
     * kept), as the next start does: the screens close, the app's singletons are made anew and the
     * application is created again.
     */
    void restartApp() {
        // Empties the started-activity queue so intents left by the old process cannot be taken
        // for screens of the new one.
        while (shadowOf(home.get()).getNextStartedActivity() != null) {
            // screens the old process started but the system never opened
        }
        closeAll();
        Application app = RuntimeEnvironment.getApplication();
        // The ForegroundDetector instance is unregistered first, so it does not stay attached to
        // the application while onCreate runs again.
        app.unregisterActivityLifecycleCallbacks(ForegroundDetector.getInstance());
        // AppHost's application setup runs on a new instance before onCreate, so the second start
        // follows the same order as the first.
        new AppHost().onSetupApplicationState();
        app.onCreate();
    }

    /**
     * Pauses, stops and destroys every screen opened, the last first. The app's requests still on
     * their way land before and after: the main looper outlives the test, and a late answer would
     * reach the next one.
     */
    void closeAll() {
        AppHost.idleFor(200);
        // Reversing the list closes the newest screen first, the way a back stack unwinds.
        Collections.reverse(screens);
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
        AppHost.idleFor(200);
    }
}
