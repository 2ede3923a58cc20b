/*
 * Plays the update flow that starts from Home's update screen, with the test acting as the device.
 * setUp makes the server announce a newer build, gives the app's package the APP_KEY signature,
 * and turns app installs off. The DeviceDownloads shadow replaces the download manager, so a
 * download starts pending with an unknown size and every poll is counted. The helpers stand in for
 * the device's side of the flow: they fetch the URL into the destination, move progress and
 * status, broadcast the end with id 0, and set the archive info the app reads from the file.
 * Exceptions thrown on any thread land in workerErrors, and tearDown requires that list to be
 * empty.
 */
package com.jaltalin.common.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.jaltalin.common.AppResources;
import com.jaltalin.seri.AppHost;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The update screen's Update button, from the start: the stand-in asks for build 2 (the app is
 * build 1), Home shows the update screen, and the device's download manager (Robolectric's, as a
 * device starts a download) fetches the stand-in's build file when the test lets it run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateHelperTest.DeviceDownloads.class)
public class UpdateHelperTest {

    /**
     * Robolectric's download manager as a device's: a download starts pending with its size not
     * known yet (-1), and its rows read every column with getInt as well. It counts the polls.
     */
    @Implements(DownloadManager.class)
    public static class DeviceDownloads extends ShadowDownloadManager {
        static final AtomicInteger queries = new AtomicInteger();

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            // Counted before the base query, so every poll is counted whatever the cursor holds.
            queries.incrementAndGet();
            return new CursorWrapper(super.query(query)) {
                @Override
                public int getInt(int column) {
                    // The status column keeps its own getInt, while every other column is read as
                    // a long and cast. For example, a total size of -1 reads as -1 either way.
                    return column == getColumnIndex(DownloadManager.COLUMN_STATUS) ? super.getInt(column) : (int) getLong(column);
                }
            };
        }

        @Implementation
        @Override
        protected long enqueue(DownloadManager.Request request) {
            // The base enqueue records the request first. Its shadow is then set to pending with
            // size -1, so the app's first polls see a download that has not started.
            long id = super.enqueue(request);
            ShadowRequest started = Shadow.extract(request);
            started.setStatus(DownloadManager.STATUS_PENDING);
            started.setTotalSize(-1);
            return id;
        }

        @Resetter
        public static void reset() {
            // Resets the base shadow's state and then the poll counter.
            ShadowDownloadManager.reset();
            queries.set(0);
        }
    }

    /**
     * The download adds "?v=2.0" to this address, while the browser offer uses it as it stands.
     */
    private static final String BUILD_URL = "http://beta.seri.test:18631/seri/download/seri-2.apk";
    /**
     * The signature the app's package gets in setUp. A file read as build 2 with this key passes
     * the app's check.
     */
    private static final Signature APP_KEY = new Signature("5e11");

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<Activity> screen;
    private Activity home;
    /**
     * Synchronized, because the handler may add to it from any thread.
     */
    private final List<Throwable> workerErrors = Collections.synchronizedList(new ArrayList<Throwable>());
    private Thread.UncaughtExceptionHandler previousHandler;

    @Before
    public void setUp() throws Exception {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Replaces the default handler so crashes on background threads are collected instead of
        // lost. tearDown puts the previous handler back.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> workerErrors.add(error));
        // Sets the server's build numbers so that the app, at build 1, is behind and Home shows
        // the update screen.
        AppHost.server().setBuilds(2, 2);
        // A phone keeps its public folders (Download) on its external storage, which the app's
        // file provider shares from; Robolectric puts them apart, so the device is laid out so.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        SessionManager.setHasSeenWalkthrough(app, true);
        // Gives the installed package the APP_KEY signature, which the downloaded build is
        // compared against.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{APP_KEY};
        // Installs start out disallowed. deviceAllowsStorageAndInstalls turns them on for the
        // tests that need it.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
    }

    @After
    public void tearDown() {
        // The screen is closed while the collecting handler is still set, so errors during
        // teardown are caught too.
        if (screen != null) screen.pause().stop().destroy();
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        // Compared with an empty list, so a failure prints every collected error.
        assertEquals("no error on the download's worker thread", new ArrayList<Throwable>(), workerErrors);
    }

    private void openUpdateScreen() throws Exception {
        screen = AppHost.launch();
        home = screen.get();
        // The update button is looked up only after it exists.
        AppHost.idleUntil(() -> home.findViewById(AppResources.id.cv_update_required_btn) != null);
    }

    private void clickUpdate() {
        home.findViewById(AppResources.id.cv_update_required_btn).performClick();
        // A short idle lets the work the click posted run.
        AppHost.idleFor(20);
    }

    /** Clicks Update while storage is not allowed yet: the app asks for it (request 10). */
    private void clickUpdateAndAnswerTheStorageRequest(int answer) {
        clickUpdate();
        // The storage permission was asked for with request code 10.
        assertEquals(10, shadowOf(home).getLastRequestedPermission().requestCode);
        // Takes away the activity the permission request started, so later getNextStartedActivity
        // calls see only later intents.
        shadowOf(home).getNextStartedActivity();
        // The permission is granted only for a grant answer, so the permission check agrees with
        // the answer passed to the callback.
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Delivers the answer straight to the activity's permission callback, as the system would.
        home.onRequestPermissionsResult(10, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{answer});
        AppHost.idleFor(20);
    }

    private void deviceAllowsStorageAndInstalls() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
    }

    private static DownloadManager downloads() {
        return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private static ShadowDownloadManager.ShadowRequest download() {
        // The first enqueued request, or null when nothing was enqueued. Tests use that null to
        // show no download started.
        DownloadManager.Request request = ((ShadowDownloadManager) Shadow.extract(downloads())).getRequest(0);
        return request == null ? null : Shadow.extract(request);
    }

    private static File apkFile() {
        // The fixed file in the public Download folder that downloads and installs go through.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Streak Contest.apk");
    }

    private static TextView progressText() {
        // The progress dialog is expected to be the latest dialog shown.
        return (TextView) ShadowDialog.getLatestDialog().findViewById(AppResources.Ids.tv_progress);
    }

    /** The device fetches the download's URL into its destination, then reports it complete. */
    private static byte[] deviceCompletesTheDownload(ShadowDownloadManager.ShadowRequest request) throws Exception {
        byte[] body;
        // Fetches the URL over HTTP from the running server, as the device would.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            body = in.readAllBytes();
        }
        // Writes the body to the destination the app asked for, which is where the app later
        // looks.
        Files.write(new File(request.getDestination().getPath()).toPath(), body);
        request.setBytesSoFar(body.length / 2);
        request.setTotalSize(body.length);
        // Half the bytes with a running status must show up in the dialog before the download is
        // marked complete.
        request.setStatus(DownloadManager.STATUS_RUNNING);
        // Integer arithmetic: a 13-byte body gives 13/2 = 6, 6*100 = 600 and 600/13 = 46, so
        // "46%". %02d pads single digits, for example 5 becomes "05%".
        final String half = String.format("%02d%%", body.length / 2 * 100 / body.length);
        AppHost.idleUntil(() -> progressText().getText().toString().endsWith(half));
        request.setBytesSoFar(body.length);
        // Complete, so the app's next poll should reach 100%.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        AppHost.idleUntil(() -> progressText().getText().toString().equals("Download progress.... 100%"));
        return body;
    }

    private void deviceAnnouncesTheEnd() {
        // Carries id 0, the same id that getRequest(0) and remove(0) use throughout.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        AppHost.idleFor(20);
    }

    /** What the device's package parser reads from the file: build 2 of this app, signed with its key. */
    private void deviceReadsTheFileAsTheNewBuild(Signature key) {
        // The package name, version 2 and the given key are what the app compares against its own
        // package.
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.versionCode = 2;
        archive.signatures = new Signature[]{key};
        // Attached to the file's path, so the app finds this info when it reads the downloaded
        // file.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apkFile().getAbsolutePath(), archive);
    }

    private static AlertDialog latestDialog() {
        // The cast expects the latest dialog to be a support AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void clickPositive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short idle lets the button's handler run.
        AppHost.idleFor(20);
    }

    private static String message(Dialog dialog) {
        // The dialog's message is read from the platform's message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void updateWithStorageAllowedDownloadsTheBuildShowsProgressAndAsksToInstall() throws Exception {
        // Storage and installs are both allowed, so Update goes straight to the download.
        deviceAllowsStorageAndInstalls();
        openUpdateScreen();

        clickUpdate();

        ShadowDownloadManager.ShadowRequest request = download();
        // The download URL is the build address with "?v=2.0" added.
        assertEquals(BUILD_URL + "?v=2.0", request.getUri().toString());
        assertEquals(apkFile().getAbsolutePath(), request.getDestination().getPath());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Returns the downloaded bytes so the body and the shared file size can be checked.
        byte[] body = deviceCompletesTheDownload(request);
        assertEquals("Seri build 2\n", new String(body, "UTF-8"));
        // Set before the broadcast, because the app reads the file's package info when it learns
        // the download ended.
        deviceReadsTheFileAsTheNewBuild(APP_KEY);
        deviceAnnouncesTheEnd();

        // The progress dialog closes once the download ends.
        assertFalse(progress.isShowing());
        AlertDialog install = latestDialog();
        assertEquals("The new version has been downloaded. Install it now?", message(install));
        clickPositive(install);
        // Tapping Install starts the installer intent.
        Intent installer = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, installer.getAction());
        assertEquals("content", installer.getData().getScheme());
        assertEquals(app.getPackageName(), installer.getData().getAuthority());
        // The installer can read the content URI only because this flag grants it read access.
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The provider's paths cover the downloaded file: the installer finds the build through it.
        try (Cursor shared = app.getContentResolver().query(installer.getData(), null, null, null, null)) {
            // Queries the file provider at the installer's URI.
            shared.moveToFirst();
            assertEquals("Streak Contest.apk", shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // The size the provider reports is the size of the downloaded body.
            assertEquals(body.length, shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void aDownloadThatIsNotThisAppsBuildIsDeletedAndNothingIsOffered() throws Exception {
        deviceAllowsStorageAndInstalls();
        openUpdateScreen();
        clickUpdate();
        // No archive info is set, so the app cannot read the downloaded file as a package.
        deviceCompletesTheDownload(download());
        Dialog progress = ShadowDialog.getLatestDialog();

        // The stand-in's small file is no package the device can read.
        deviceAnnouncesTheEnd();

        assertFalse(progress.isShowing());
        // No dialog came after the progress dialog, so no install is offered.
        assertEquals(progress, ShadowDialog.getLatestDialog());
        assertFalse(apkFile().exists());
        // No installer was started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aBuildSignedWithAnotherKeyIsDeletedAndNothingIsOffered() throws Exception {
        deviceAllowsStorageAndInstalls();
        openUpdateScreen();
        clickUpdate();
        deviceCompletesTheDownload(download());
        Dialog progress = ShadowDialog.getLatestDialog();

        // Same package and version as the real build, with a different key.
        deviceReadsTheFileAsTheNewBuild(new Signature("0bad"));
        deviceAnnouncesTheEnd();

        assertEquals(progress, ShadowDialog.getLatestDialog());
        assertFalse(apkFile().exists());
    }

    @Test
    public void aPendingDownloadIsPolledAFewTimesASecondNotInABusyLoop() throws Exception {
        deviceAllowsStorageAndInstalls();
        openUpdateScreen();
        clickUpdate();

        // A full second of idling while the download stays pending.
        AppHost.idleFor(1000);

        // At most 20 polls in that second. A loop that polled without waiting would go far over
        // this.
        assertTrue(DeviceDownloads.queries.get() + " polls", DeviceDownloads.queries.get() <= 20);
        // Removing the download lets the polling stop before the test ends.
        downloads().remove(0);
        AppHost.idleFor(600);
    }

    @Test
    public void aFailedDownloadThatStaysInTheListEndsThePolling() throws Exception {
        deviceAllowsStorageAndInstalls();
        openUpdateScreen();
        clickUpdate();
        // Gives the polling time to start.
        AppHost.idleFor(600);

        // The device gives up on the download (e.g. its server cannot be reached); its row stays.
        download().setStatus(DownloadManager.STATUS_FAILED);
        // The broadcast comes after the failed status is set.
        deviceAnnouncesTheEnd();
        AppHost.idleFor(600);
        // The poll count once the failure has had time to be seen.
        int polls = DeviceDownloads.queries.get();
        AppHost.idleFor(1100);

        // No further polls happen over more than a second, so the polling has ended.
        assertEquals(polls, DeviceDownloads.queries.get());
    }

    @Test
    public void aDownloadCancelledOnTheDeviceClosesTheProgressAndUnregistersOnce() throws Exception {
        deviceAllowsStorageAndInstalls();
        openUpdateScreen();
        clickUpdate();
        Dialog progress = ShadowDialog.getLatestDialog();
        AppHost.idleFor(600);

        // The user cancels the download: the device announces its end and its row goes.
        deviceAnnouncesTheEnd();
        // The download's row is removed after the end broadcast.
        downloads().remove(0);
        AppHost.idleFor(1200);

        assertFalse(progress.isShowing());
        assertEquals(progress, ShadowDialog.getLatestDialog());
        // No receiver for download-complete broadcasts remains registered.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(r -> r.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }

    @Test
    public void aBuildAlreadyDownloadedIsOfferedWithoutDownloadingAgain() throws Exception {
        deviceAllowsStorageAndInstalls();
        apkFile().getParentFile().mkdirs();
        // The build file and its archive info are in place before the app starts.
        Files.write(apkFile().toPath(), "Seri build 2\n".getBytes("UTF-8"));
        deviceReadsTheFileAsTheNewBuild(APP_KEY);
        openUpdateScreen();

        clickUpdate();

        // No download was enqueued.
        assertNull(download());
        // Install is offered straight away.
        assertEquals("The new version has been downloaded. Install it now?", message(latestDialog()));
    }

    @Test
    public void storageAskedAndGrantedGoesThroughTheUnknownSourcesSettingsToTheDownload() throws Exception {
        openUpdateScreen();
        // Starts without storage permission, so the app asks for it and the test answers yes.
        clickUpdateAndAnswerTheStorageRequest(PackageManager.PERMISSION_GRANTED);

        // Installs from this app are not allowed yet: the app offers the settings page first.
        assertNull(download());
        AlertDialog allow = latestDialog();
        assertEquals("To install the update, allow this app to install apps in Settings.", message(allow));
        clickPositive(allow);
        // The settings page is started for a result, for this app's package.
        Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // Installs become allowed before the result comes back.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // A cancelled result is enough to go on, because the app checks whether it can install and
        // ignores the result code.
        shadowOf(home).receiveResult(settings, Activity.RESULT_CANCELED, null);
        AppHost.idleFor(20);

        // Continues to the same download URL with "?v=2.0" added.
        assertEquals(BUILD_URL + "?v=2.0", download().getUri().toString());
        // Removes the download so the polling stops before the test ends.
        downloads().remove(0);
        AppHost.idleFor(600);
    }

    @Test
    public void installsStillNotAllowedAfterTheSettingsPageAskAgainWithoutDownloading() throws Exception {
        // Storage is granted but installs stay off.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openUpdateScreen();
        clickUpdate();
        AlertDialog allow = latestDialog();
        clickPositive(allow);
        Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;

        // Returns from the settings page without allowing installs.
        shadowOf(home).receiveResult(settings, Activity.RESULT_CANCELED, null);
        AppHost.idleFor(20);

        assertNull(download());
        // A new dialog is shown, not the first one again.
        assertNotSame(allow, latestDialog());
        // The new dialog asks for the same settings change.
        assertEquals("To install the update, allow this app to install apps in Settings.", message(latestDialog()));
    }

    @Test
    public void storageRefusedOffersTheUpdateInTheBrowser() throws Exception {
        openUpdateScreen();
        // Storage is refused.
        clickUpdateAndAnswerTheStorageRequest(PackageManager.PERMISSION_DENIED);

        AlertDialog browser = latestDialog();
        assertEquals("Without storage access the update cannot be downloaded here. Download it in the browser?", message(browser));
        // Accepting the browser offer.
        clickPositive(browser);

        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The browser gets the build address with no query.
        assertEquals(BUILD_URL, view.getDataString());
        // Nothing was downloaded.
        assertNull(download());
    }
}
