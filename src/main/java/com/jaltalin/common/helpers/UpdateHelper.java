/*
 * Downloads a newer APK described by the server's build info and offers to install it.
 * checkForUpdate first looks at a file named after the app in the public Downloads folder. If its
 * version code equals the current build number and its signatures match the installed app, the
 * install prompt appears at once; otherwise DownloadManager fetches the update URL into that same
 * file. A polling thread drives a static progress dialog, while a broadcast receiver waits for the
 * download to finish and then checks the signature before prompting. The dialog and its view are
 * static fields shared by all these steps.
 */
package com.jaltalin.common.helpers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jaltalin.common.AppResources;
import com.jaltalin.common.activities.BaseActivity;
import com.jaltalin.common.models.BuildInfoDto;
import com.jaltalin.common.ui.widgets.CustomProgressBar;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

public class UpdateHelper {

    /**
     * Holds one dialog at a time; updateProgress and dismissProgressDialog act on whatever these
     * fields were last set to.
     */
    private static android.support.v7.app.AlertDialog progressDialog;
    private static View progressView;

    /**
     * Does nothing when the server sends no build info or an empty update URL. The version goes in
     * a v query parameter, so base URL u and version 2.1 give u?v=2.1.
     */
    public static void checkForUpdate(final BaseActivity activity) {
        final BuildInfoDto buildInfo = ConfigManager.getInstance().getServerConfig().getBuildInfo();

        if(buildInfo == null || !AppHelper.isNotEmpty(buildInfo.getUpdateUrl())) {
            return;
        }

        checkDownloadedApk(activity, buildInfo, new Runnable() {
            @Override
            public void run() {
                downloadUpdate(activity, String.format("%s?v=%s", buildInfo.getUpdateUrl(), buildInfo.getCurrentVersion()));
            }
        });
    }

    private static void downloadUpdate(final BaseActivity activity, String url) {
        final File apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                String.format("%s.apk", activity.getString(AppResources.Strings.app_name)));

        // The URI is built from the path alone, so it can be made before the file exists.
        // FileProvider maps it through the authority equal to the package name.
        final Uri apkUri = android.support.v4.content.FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName(), apkFile);

        if(apkFile.exists()) {
            apkFile.delete();
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription(AppHelper.getString(AppResources.Strings.seamless_update___update_download));
        request.setTitle(activity.getString(AppResources.Strings.app_name));
        // The destination name matches apkFile, so the receiver and checkDownloadedApk look at the
        // file this request writes.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                String.format("%s.apk", activity.getString(AppResources.Strings.app_name)));

        final DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

        // Without the download service, the request is dropped and no dialog is shown.
        if (manager == null) {
            return;
        }

        final long downloadId = manager.enqueue(request);

        showProgressDialog(activity);
        // Starting at 1 shows the bar as begun before the first poll result comes in.
        updateProgress(1);

        // Dismisses the dialog and unregisters itself, so later completion broadcasts are ignored.
        // It then hands the file to promptInstall, which checks the signature first.
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                dismissProgressDialog();
                activity.unregisterReceiver(this);
                promptInstall(activity, apkUri, apkFile);
            }
        };

        // Polls status every half second until the download reports success or failure. UI changes
        // are posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean downloading = true;
                boolean shouldDismissDialog = false;
                while (downloading) {
                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(downloadId);

                    Cursor cursor = manager.query(q);
                    cursor.moveToFirst();

                    // shouldDismissDialog becomes true only after one full pass. An empty result
                    // after that means the download entry is gone, so the dialog closes. The
                    // receiver unregisters itself on the broadcast that ends the download.
                    if(cursor.getCount() == 0 && shouldDismissDialog) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                            }
                        });
                        cursor.close();
                        return;
                    }

                    int bytes_downloaded = cursor.getInt(cursor
                            .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // The loop ends after the pass that sees SUCCESSFUL or FAILED; PAUSED, PENDING
                    // and RUNNING keep it polling.
                    if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                        downloading = false;
                    }

                    // The 100L makes the product a long, so large sizes don't overflow int. For
                    // example, 30,000,000 of 60,000,000 bytes gives 3,000,000,000 / 60,000,000 =
                    // 50.
                    final int progress = (int) ((bytes_downloaded * 100L) / bytes_total);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress(progress);
                        }
                    });

                    AppHelper.log("DebugGML", "Progress:" + progress + "  " + describeStatus(cursor));
                    cursor.close();
                    shouldDismissDialog = true;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }).start();
        // Registered on the activity after the polling thread starts; onReceive removes it again.
        activity.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private static void promptInstall(final BaseActivity activity, final Uri apkUri, final File apkFile) {
        // An APK whose package name or signatures differ from the installed app is deleted, and no
        // prompt appears.
        if (!hasAppSignature(activity, apkFile)) {
            if (apkFile.exists()) {
                apkFile.delete();
            }
            return;
        }
        // Only the yes button installs and records an analytics event; no does nothing.
        AppHelper.showDialog(activity,
                AppHelper.getString(AppResources.Strings.seamless_update___install_new_version),
                AppHelper.getString(AppResources.Strings.seamless_update___install_update_popup_message),
                AppHelper.getString(AppResources.Strings.generic___yes_caps),
                AppHelper.getString(AppResources.Strings.generic___no_caps),
                new Runnable() {
                    @Override
                    public void run() {
                        installApk(activity, apkUri, apkFile);
                        AppHelper.initGoogleAnalyticsTracker("Update", "SeamlessUpdate");
                    }
                },
                null,
                true);
    }

    private static void updateProgress(int progress) {
        // Calls that arrive before the dialog exists or after it is dismissed are ignored.
        if(progressDialog == null || progressView == null || !progressDialog.isShowing()) {
            return;
        }

        TextView tvProgress = progressView.findViewById(AppResources.Ids.tv_progress);
        CustomProgressBar progressBar = progressView.findViewById(AppResources.Ids.sb_loading_progress);

        if(progressBar != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressBar.setProgress(progress, true);
            }
            else {
                progressBar.setProgress(progress);
            }

            progressBar.refreshLayout();
        }

        if(tvProgress != null) {
            // %02d pads to two digits, so 5 shows as 05% and 100 as 100%.
            tvProgress.setText(String.format(Locale.getDefault(), "Download progress.... %02d%%", progress));
        }
    }

    private static void installApk(BaseActivity activity, Uri apkUri, File apkFile) {
        // From Android N the APK goes out as a content URI with read permission, since exposing
        // file URIs to other apps fails from that version for apps targeting it. Older versions
        // use a file URI in a new task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent intent=new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(apkUri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    /**
     * Returns true only when the archive parses, both sides have signatures, the package name
     * matches this app and the two signature sets are equal, ignoring order. If this app's own
     * package is not found, the result is false.
     */
    private static boolean hasAppSignature(Context context, File apkFile) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            if (!context.getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Turns the status into log text; an unknown code gets a fallback message.
     */
    private static String describeStatus(Cursor cursor) {

        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

        switch (status) {
            case DownloadManager.STATUS_FAILED:
                return "Download failed!";
            case DownloadManager.STATUS_PAUSED:
                return "Download paused!";
            case DownloadManager.STATUS_PENDING:
                return "Download pending!";
            case DownloadManager.STATUS_RUNNING:
                return "Download in progress!";
            case DownloadManager.STATUS_SUCCESSFUL:
                return "Download complete!";
            default:
                return "Download is nowhere in sight";
        }
    }

    /**
     * A finishing activity gets no dialog. The dialog can't be cancelled with back or an outside
     * touch, so it closes only through dismissProgressDialog.
     */
    private static void showProgressDialog(BaseActivity activity) {
        if (activity != null && !activity.isFinishing()) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
            LayoutInflater inflater = LayoutInflater.from(activity);
            progressView = inflater.inflate(AppResources.Layouts.loading_floating, null);
            builder.setView(progressView);
            progressDialog = builder.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Once the dialog is hidden, further calls do nothing, so both the receiver and the polling
     * thread can call this.
     */
    private static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Flags 0 read only the archive's package info, and the signature check then opens the file
     * again. A wrong version, a signature mismatch or a missing file leads to runnable, which
     * starts a fresh download.
     */
    private static void checkDownloadedApk(final BaseActivity activity, final BuildInfoDto buildInfo, final Runnable runnable) {
        PackageInfo packageInfo = activity.getPackageManager().getPackageArchiveInfo(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                        + "/" + String.format("%s.apk", activity.getString(AppResources.Strings.app_name)), 0);

        File apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                String.format("%s.apk", activity.getString(AppResources.Strings.app_name)));

        if (packageInfo != null && packageInfo.versionCode == buildInfo.getCurrentBuildNumber()
                && hasAppSignature(activity, apkFile)) {

            final Uri apkUri = android.support.v4.content.FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName(), apkFile);
            promptInstall(activity, apkUri, apkFile);
        } else {
            runnable.run();
        }
    }
}
