/*
 * Drives FinishActivity under Robolectric to test behaviour inherited from BaseActivity. The tests
 * cover toolbar setup, the three blocking screens and how back leaves the app from each, the
 * feedback mail built after the storage permission result, and file logging. open records every
 * ActivityController so the @After method can tear all screens down, including the one started by
 * the EXIT intent. Helpers idle the main looper before reading fragments, because fragment
 * transactions run on it.
 */
package com.jaltalin.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.fragments.CountryBanFragment;
import com.jaltalin.common.fragments.MaintenanceFragment;
import com.jaltalin.common.fragments.UpdateFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Every screen a test opens, exit screens included, so closeScreens can take each one through
     * pause, stop and destroy.
     */
    private final List<ActivityController<FinishActivity>> screens = new ArrayList<>();

    private FinishActivity openScreen() {
        return open(new Intent(RuntimeEnvironment.getApplication(), FinishActivity.class));
    }

    private FinishActivity open(Intent intent) {
        // setup drives the activity through create, start and resume, so the returned activity is
        // already resumed.
        ActivityController<FinishActivity> screen = Robolectric.buildActivity(FinishActivity.class, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    // Paused screens take their location receivers off the process-wide LocalBroadcastManager.
    @After
    public void closeScreens() {
        for (ActivityController<FinishActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    /**
     * Idling first lets committed fragment transactions run. Asserting exactly one fragment also
     * catches a screen added twice.
     */
    private static Fragment onlyFragment(BaseActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        return activity.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Looks the view up by ID across the whole activity; if it is missing, the getText call throws
     * NullPointerException.
     */
    private static String text(BaseActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // Back on a blocking screen starts FinishActivity with EXIT, which ends the process.
    private void assertBackExitsTheApp(BaseActivity activity) {
        activity.onBackPressed();

        // Robolectric records started intents instead of launching them, so the test starts this
        // one itself below.
        Intent exit = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinishActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(exit.getBooleanExtra("EXIT", false));
        assertTrue(activity.isFinishing());

        // Opening the recorded intent runs FinishActivity with EXIT set; ShadowProcess records the
        // kill instead of ending the test JVM.
        open(exit);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void toolbarBecomesTheActionBarWithUpArrowAndLogo() {
        FinishActivity activity = openScreen();
        // A hand-built layout replaces the screen's content, giving setupToolbar a Toolbar and a
        // logo ImageView under the IDs it looks up.
        LinearLayout layout = new LinearLayout(activity);
        Toolbar toolbar = new Toolbar(activity);
        toolbar.setId(R.id.toolbar);
        ImageView logo = new ImageView(activity);
        logo.setId(R.id.iv_toolbar_logo);
        toolbar.addView(logo);
        layout.addView(toolbar);
        activity.setContentView(layout);

        activity.setupToolbar();

        assertSame(toolbar, activity.toolbar);
        int options = activity.getSupportActionBar().getDisplayOptions();
        // Up arrow and custom view shown; title and home icon hidden.
        assertTrue((options & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue((options & ActionBar.DISPLAY_SHOW_CUSTOM) != 0);
        assertEquals(0, options & ActionBar.DISPLAY_SHOW_TITLE);
        assertEquals(0, options & ActionBar.DISPLAY_SHOW_HOME);
        assertNotNull(logo.getDrawable());
    }

    @Test
    public void maintenanceScreenShowsOverTheScreenAndBackExits() {
        FinishActivity activity = openScreen();

        // The last two arguments are null; only the title and text are checked.
        activity.showInfoFragment("Down for maintenance", "Back in an hour", null, null);

        assertTrue(onlyFragment(activity) instanceof MaintenanceFragment);
        assertEquals("Down for maintenance", text(activity, R.id.tv_maintenance_title));
        assertEquals("Back in an hour", text(activity, R.id.tv_maintenance_text));
        assertBackExitsTheApp(activity);
    }

    @Test
    public void countryBanScreenShowsOverTheScreenAndBackExits() {
        FinishActivity activity = openScreen();

        activity.showMessageDialog("Not available", "Not offered in your country", "");

        assertTrue(onlyFragment(activity) instanceof CountryBanFragment);
        assertEquals("Not available", text(activity, R.id.tv_country_ban_title));
        assertEquals("Not offered in your country", text(activity, R.id.tv_country_ban_text));
        assertBackExitsTheApp(activity);
    }

    @Test
    public void forcedUpdateScreenShowsInTheContainerAndBackExits() {
        FinishActivity activity = openScreen();
        // The update screen goes into the R.id.container view, so the test supplies one and checks
        // it gains exactly one child.
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.container);
        activity.setContentView(container);

        // The title is built from the cv field, so 2.0 becomes "What's new in 2.0", and the at
        // field is the message. The true argument gives the forced form, which has no skip button.
        activity.showBlockingDialog(true, "{\"cv\":\"2.0\",\"at\":\"Faster answers\"}");

        assertTrue(onlyFragment(activity) instanceof UpdateFragment);
        assertEquals(1, container.getChildCount());
        assertEquals("What's new in 2.0", text(activity, R.id.tv_update_title));
        assertEquals("Faster answers", text(activity, R.id.tv_update_message));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_skip).getVisibility());
        assertBackExitsTheApp(activity);
    }

    /** Storage allowed for the feedback screenshot (request 9): the mail that the chooser offers. */
    private static Intent sendFeedback(FinishActivity activity) {
        // Request code 9 with a granted result starts a chooser, and the mail intent sits inside
        // it under EXTRA_INTENT.
        activity.onRequestPermissionsResult(9, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void feedbackWithoutAScreenshotGoesAsPlainText() {
        // A fresh screen's files directory has no screenshot, so the mail carries no attachment.
        Intent mail = sendFeedback(openScreen());

        assertEquals("text/plain", mail.getType());
        assertNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theFeedbackScreenshotIsSharedFromTheAppsPrivateFilesOnly() throws Exception {
        FinishActivity activity = openScreen();
        // The three bytes written here let the test check the size the provider reports for the
        // shared file.
        File screenshot = new File(activity.getFilesDir(), "feedback/screenshots/0.jpg");
        screenshot.getParentFile().mkdirs();
        Files.write(screenshot.toPath(), new byte[]{1, 2, 3});

        Intent mail = sendFeedback(activity);

        assertEquals("image/jpeg", mail.getType());
        // The mail app finds the file through the app's provider; no other app finds it in shared storage.
        try (Cursor shared = activity.getContentResolver().query((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM), null, null, null, null)) {
            shared.moveToFirst();
            assertEquals("0.jpg", shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(3, shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }
        // Also checks that no copy was written to external storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "acme/0.jpg").exists());
    }

    @Test
    public void logLinesAreWrittenToTheFileLog() throws Exception {
        FinishActivity activity = openScreen();
        // The log file lives under the app's private files directory.
        File log = new File(activity.getFilesDir(), "Log/log.txt");

        // Logging is configured on a background task; lines go through an async appender.
        String written = "";
        // Polls up to 100 times with 50 ms sleeps, about five seconds, logging a fresh line each
        // round until the file holds it. Idling the main looper lets the background setup advance
        // between tries.
        for (int i = 0; i < 100 && !written.contains("a line for the file log"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            activity.logInfo("CoreTest", "a line for the file log");
            Thread.sleep(50);
            written = log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
        }

        assertTrue(written.contains("CoreTest - a line for the file log"));
        assertFalse(written.isEmpty());
    }
}
