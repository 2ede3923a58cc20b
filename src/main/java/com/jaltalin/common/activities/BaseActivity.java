/*
 * Common base for the app's screens. It ties each screen into the shared app state, local location
 * broadcasts, screen analytics and file logging, and it puts up full-screen maintenance,
 * country-ban and update fragments that block normal use. onCreate marks the activity active,
 * reads the EXIT extra and starts InitTask, which configures logback on a worker thread. The
 * exiting flag, set by the EXIT extra and by the blocking dialogs, makes onResume skip its setup
 * and makes further dialogs return early. The update flow runs from the update fragment through a
 * storage permission request and the unknown-sources settings page, then back through
 * onActivityResult to UpdateHelper.
 */
package com.jaltalin.common.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import ch.qos.logback.classic.AsyncAppender;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;
import ch.qos.logback.core.util.FileSize;

import com.android.volley.VolleyError;
import com.jaltalin.common.AppResources;
import com.jaltalin.common.api.ApiService;
import com.jaltalin.common.fragments.CountryBanFragment;
import com.jaltalin.common.fragments.MaintenanceFragment;
import com.jaltalin.common.fragments.UpdateFragment;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.AppState;
import com.jaltalin.common.helpers.AppSettings;
import com.jaltalin.common.helpers.AppStateManager;
import com.jaltalin.common.helpers.ConfigManager;
import com.jaltalin.common.helpers.FeedbackHelper;
import com.jaltalin.common.helpers.LocaleHelper;
import com.jaltalin.common.helpers.ResponseCallback;
import com.jaltalin.common.helpers.SessionManager;
import com.jaltalin.common.helpers.UpdateHelper;
import com.jaltalin.common.models.BaseResponse;
import com.jaltalin.common.models.TerritoryDto;
import com.jaltalin.common.receivers.LocationBroadcastReceiver;

import java.io.File;
import java.util.List;

import org.slf4j.LoggerFactory;

public abstract class BaseActivity extends AppCompatActivity {
    private static final org.slf4j.Logger LOG = LoggerFactory.getLogger(BaseActivity.class);
    /**
     * When true, onResume returns before registering anything, and showMessageDialog and
     * showBlockingDialog return at once.
     */
    protected boolean exiting;
    /**
     * A new instance is created in each onResume that is not exiting, and it is unregistered in
     * onPause.
     */
    private LocationBroadcastReceiver locationReceiver;
    public Toolbar toolbar;
    protected String screenName;
    /**
     * Kept so that showBlockingDialog does not add a second update fragment while one is still
     * showing.
     */
    private UpdateFragment dialogFragment;

    /**
     * Gates fragment transactions. It is true from onCreate until onSaveInstanceState, and again
     * after onResumeFragments(), so nothing is committed once state has been saved.
     */
    private boolean isActive;

    public boolean isExiting() {
        return exiting;
    }

    public void setExiting(boolean value) {
        exiting = value;
    }

    /**
     * The name is only sent to analytics by onResume, so a subclass must set it before calling
     * super.onResume(), as FinishActivity does.
     */
    public void setScreenName(String name) {
        screenName = name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActive = true;

        Intent intent = getIntent();
        // exitApp puts this extra on the intent it sends; the flag set here is what FinishActivity
        // checks in onResume before closing the app.
        if (intent.getExtras() != null && intent.getExtras().getBoolean("EXIT", false)) {
            exiting = true;
        }

        // Every activity that is created runs this task, so the logging setup is rebuilt each
        // time; configureLogging resets the previous setup first.
        new InitTask().execute();

        AppHelper.log("DebugGML", "Created " + getClass());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.getLocalizedContext(newBase));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Cleared before the superclass saves state, so callbacks that arrive later see the
        // activity as inactive and skip their fragment commits.
        isActive = false;
        super.onSaveInstanceState(outState);
    }

    // Fragment transactions may be committed again from here on
    @Override
    protected void onResumeFragments() {
        isActive = true;
        super.onResumeFragments();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isExiting()) return;

        // The receiver listens through LocalBroadcastManager, so it only gets the
        // "com.jaltalin.locationfoundintent" action when that action is broadcast inside this app.
        locationReceiver = new LocationBroadcastReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver,
                new IntentFilter("com.jaltalin.locationfoundintent"));

        // Registers this screen as the current activity in the shared AppState.
        AppState.getInstance().setCurrentActivity(this);

        if (AppHelper.isNotEmpty(screenName)) {
            AppHelper.initGoogleAnalytics("Screen name", screenName);
        }
    }

    @Override
    public void onBackPressed() {
        // If a maintenance, country-ban or blocking update fragment is present, Back leaves the
        // whole app through exitApp instead of popping the back stack. A null or empty fragment
        // list gets the normal Back handling.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        if (fragments != null && !fragments.isEmpty()) {
            if (hasBlockingFragment(fragments)) {
                exitApp();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Copies the new orientation into the configuration object held by AppHelper before the
        // locale is re-applied.
        AppHelper.getConfiguration().orientation = newConfig.orientation;

        LocaleHelper.updateLocale(this, newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Storage permission for the feedback screenshot
            case 9: {
                // Each request asks for a single permission, so only the first grant result is
                // read; an empty result array counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FeedbackHelper.getInstance().sendFeedback(this);
                } else {
                    AppHelper.showDialog(this, null, "Permissions error. Cannot send Feedback screenshot");
                }
                break;
            }
            // Storage permission for the in-app update; without it the update is offered in the browser
            case 10: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Now granted, so this goes on through the unknown-sources check to the update.
                    requestStoragePermission();
                } else {
                    AppHelper.showDialog(this, null,
                            AppHelper.getString(AppResources.Strings.seamless_update___update_browser_message),
                            AppHelper.getString(AppResources.Strings.generic___download_action),
                            AppHelper.getString(AppResources.Strings.generic___cancel),
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The download link comes from the build info in the server
                                    // config, and nothing happens if it is empty.
                                    String updateUrl = ConfigManager.getInstance().getServerConfig().getBuildInfo().getUpdateUrl();

                                    if (!AppHelper.isNotEmpty(updateUrl)) return;

                                    String fixedUrl = updateUrl.startsWith("http://") || updateUrl.startsWith("https://") ? updateUrl : "http://" + updateUrl;

                                    Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fixedUrl));
                                    startActivity(launchIntent);

                                    AppHelper.initGoogleAnalyticsTracker("Update", "BrowserUpdate");
                                }
                            },
                            null,
                            true);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Also cleared on destroy, so a finished activity never commits fragment transactions.
        isActive = false;

        super.onDestroy();
    }

    public boolean isActive() {
        return isActive;
    }

    // Starts FinishActivity with the EXIT flag, which then kills the process
    public void exitApp() {
        // With NEW_TASK and CLEAR_TOP, FinishActivity starts at the top of a task; finishAffinity
        // then closes this screen and the activities below it in the same task.
        Intent intent = new Intent(this, FinishActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXIT", true);
        startActivity(intent);
        finishAffinity();

        // Marks the shared app state as disabled before this screen goes away.
        AppState.getInstance().setEnabled(false);

        // This screen no longer needs the flag; the exit request travels to FinishActivity through
        // the EXIT extra instead.
        exiting = false;
    }

    protected void startSession() {
        // The config is loaded before AppStateManager is told the app is in the foreground with
        // the shared SessionManager; stopSession reports the matching move to the background.
        ConfigManager.getInstance().loadConfig();
        AppStateManager.getInstance().onForeground(SessionManager.getInstance());
    }

    protected void stopSession() {
        AppStateManager.getInstance().onBackground();
    }

    public void setupToolbar() {
        // The layout must contain a view with the toolbar id, otherwise the method does nothing.
        toolbar = findViewById(AppResources.id.toolbar);

        if (toolbar == null) return;

        ImageView logoImageView = findViewById(AppResources.id.iv_toolbar_logo);
        if (logoImageView != null) {
            // When isKaizen() is true a fixed logo drawable is used; otherwise the drawable named
            // "logo_mobile" is picked for the saved country.
            final Drawable logoDrawable = AppSettings.isKaizen() ? AppHelper.getDrawable(AppResources.SportIcons.ic_kaizenbet_logo_negative) : AppHelper.getDrawableByName("logo_mobile", LocaleHelper.getSavedCountry(this));

            logoImageView.setImageDrawable(logoDrawable);
        }

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The up arrow and custom views are shown, while the home icon and title are hidden,
            // so the logo image takes the place of the title.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Each subclass must implement this; FinishActivity's version is empty.
     */
    public abstract void onFinish();

    public void startActivityWithTransition(Class activityClass, int slideInTransition, int slideOutTransition) {
        startActivity(new Intent(this, activityClass));
        overridePendingTransition(slideInTransition, slideOutTransition);
    }

    public void logInfo(String tag, String message) {
        // The logger is named after the tag, so by logback's default additivity its messages go to
        // the root appenders that configureLogging sets up.
        org.slf4j.Logger logger = LoggerFactory.getLogger(tag);
        logger.info(message);
    }

    // Rolling file log for the root logger; debug builds also log to logcat
    private void configureLogging() {
        LoggerContext loggerFactory = ((LoggerContext) LoggerFactory.getILoggerFactory());
        // reset stops and detaches the earlier appenders, so rebuilding the setup for each new
        // activity does not stack duplicate file or logcat appenders.
        loggerFactory.reset();

        // Debug builds write under the app's external Downloads folder and release builds under
        // internal app storage, each in a Log subfolder.
        String logFolderPath = (AppHelper.isDebuggable()) ? getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "Log" : getFilesDir().getAbsolutePath() + File.separator + "Log";
        RollingFileAppender rollingFileAppender = new RollingFileAppender<>();
        rollingFileAppender.setAppend(true);
        rollingFileAppender.setContext(loggerFactory);
        rollingFileAppender.setFile(logFolderPath + "/log.txt");

        TimeBasedRollingPolicy rollingPolicy = new TimeBasedRollingPolicy<>();
        // With "%d" and no format, logback rolls daily; the .zip suffix compresses each archive,
        // and maxHistory 3 keeps three of them before older ones are deleted.
        rollingPolicy.setFileNamePattern(logFolderPath + "/log.%d.zip");
        rollingPolicy.setMaxHistory(3);
        rollingPolicy.setParent(rollingFileAppender);
        rollingPolicy.setContext(loggerFactory);
        rollingPolicy.start();

        SizeBasedTriggeringPolicy triggeringPolicy = new SizeBasedTriggeringPolicy<>();
        triggeringPolicy.setMaxFileSize(FileSize.valueOf("5MB"));
        triggeringPolicy.setContext(loggerFactory);
        triggeringPolicy.start();

        rollingFileAppender.setRollingPolicy(rollingPolicy);

        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        // Each line holds a timestamp to the second, the logger name shortened to at most 35
        // characters, and the message.
        encoder.setPattern("%d{yyyy-MM-dd_HH:mm:ss}- %logger{35} - %msg%n");
        encoder.setContext(loggerFactory);
        encoder.start();

        rollingFileAppender.setEncoder(encoder);
        rollingFileAppender.start();

        // The AsyncAppender queues events on its own thread, so logging calls do not wait for file
        // writes.
        AsyncAppender asyncAppender = new AsyncAppender();
        asyncAppender.setContext(loggerFactory);
        asyncAppender.setName("ASYNC");
        asyncAppender.addAppender(rollingFileAppender);
        asyncAppender.start();

        Logger rootLogger = (Logger) LoggerFactory.getLogger("ROOT");
        // Attaching the appender to ROOT means every logger, including the ones made by logInfo,
        // writes to the file.
        rootLogger.addAppender(asyncAppender);

        if (AppHelper.isDebuggable()) {
            PatternLayoutEncoder consoleAppEncoder = new PatternLayoutEncoder();
            consoleAppEncoder.setContext(loggerFactory);
            consoleAppEncoder.setPattern("%msg%n");
            consoleAppEncoder.start();

            LogcatAppender consoleAppender = new LogcatAppender();
            consoleAppender.setContext(loggerFactory);
            consoleAppender.setEncoder(consoleAppEncoder);
            consoleAppender.start();

            rootLogger.addAppender(consoleAppender);
        }
    }

    public void showInfoFragment(String header, String message, Long fromDate, Long untilDate) {
        // The fragment is laid over the whole content area and put on the back stack; while it is
        // there, hasBlockingFragment makes Back exit the app.
        MaintenanceFragment maintenanceFragment = MaintenanceFragment.newInstance(header, message);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(AppResources.anim.slide_up_in_over_other, AppResources.anim.slide_down_out_over_other,
                AppResources.anim.slide_up_in_over_other, AppResources.anim.slide_down_out_over_other);
        transaction.add(android.R.id.content, maintenanceFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void showMessageDialog(String header, String text, String finishText) {
        if (exiting) return;

        // With a finish text the request goes to onFinishRequest, which is empty here unless a
        // subclass overrides it. Otherwise a CountryBanFragment covers the content. In both cases
        // exiting is set afterwards, so later calls return at once.
        if (AppHelper.isNotEmpty(finishText)) {
            onFinishRequest(finishText, false);
        } else {
            CountryBanFragment banFragment = CountryBanFragment.newInstance(header, text);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(AppResources.anim.slide_up_in_over_other, AppResources.anim.slide_down_out_over_other,
                    AppResources.anim.slide_up_in_over_other, AppResources.anim.slide_down_out_over_other);
            transaction.add(android.R.id.content, banFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
        exiting = true;
    }

    public void showBlockingDialog(boolean forceUpdate, String buildInfo) {
        if (exiting) return;
        if (dialogFragment != null && dialogFragment.isShowing()) return;

        // Unlike the other notices, this fragment goes into the AppResources.id.container view, so
        // the host layout must contain one.
        dialogFragment = UpdateFragment.newInstance(forceUpdate, buildInfo);
        dialogFragment.setListener(new UpdateFragment.UpdateListener() {
            @Override
            public void onUpdateClicked() {
                requestStoragePermission();
            }

            @Override
            public void onSkipClicked() {
                ConfigManager.getInstance().skipOptionalUpdate();

                // The pop happens only while the activity is active, so no transaction runs after
                // state has been saved.
                if (isActive()) getSupportFragmentManager().popBackStack();
            }
        });
        FragmentTransaction updateTransaction = getSupportFragmentManager().beginTransaction();
        updateTransaction.setCustomAnimations(AppResources.anim.slide_up_in_over_other, AppResources.anim.slide_down_out_over_other,
                AppResources.anim.slide_up_in_over_other, AppResources.anim.slide_down_out_over_other);
        updateTransaction.add(AppResources.id.container, dialogFragment);
        updateTransaction.addToBackStack(null);
        // If state was already saved, the transaction is dropped rather than committed. exiting
        // takes the forceUpdate value: true for a forced update, and false for an optional one,
        // which still lets later dialogs appear.
        if (isActive()) updateTransaction.commit();
        exiting = forceUpdate;
    }

    protected void requestStoragePermission() {
        // If write permission is missing, the system is asked with code 10 and the flow continues
        // in onRequestPermissionsResult. Once it is granted, Android O and later also need the
        // per-app install permission; without it a dialog opens the unknown-sources settings with
        // request code 11. Older versions have no such permission and go straight to UpdateHelper.
        requestPermission(10, Manifest.permission.WRITE_EXTERNAL_STORAGE, new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!getPackageManager().canRequestPackageInstalls()) {
                        AppHelper.showDialog(BaseActivity.this, AppHelper.getString(AppResources.Strings.seamless_update___uknown_sources_title),
                                AppHelper.getString(AppResources.Strings.seamless_update___enable_uknown_sources_message),
                                AppHelper.getString(AppResources.Strings.generic___settings_button),
                                AppHelper.getString(AppResources.Strings.generic___cancel),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // The "package:" URI opens the settings entry for this
                                        // app's own package.
                                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                                                        .setData(Uri.parse(String.format("package:%s", getPackageName()))),
                                                11);
                                    }
                                }, null,
                                true);
                    } else {
                        UpdateHelper.checkForUpdate(BaseActivity.this);
                    }
                } else {
                    UpdateHelper.checkForUpdate(BaseActivity.this);
                }
            }
        });
    }

    public boolean hasBlockingFragment(List<Fragment> fragments) {
        // Returns at the first blocking fragment in list order; maintenance and country-ban
        // fragments always block. Example: when shouldForceUpdate() is true, a list holding only a
        // non-urgent UpdateFragment marks the optional update skipped and returns false, so Back
        // behaves normally.
        for (Fragment fr : fragments) {
            if (fr instanceof MaintenanceFragment || fr instanceof CountryBanFragment) {
                return true;
            } else if (fr instanceof UpdateFragment) {
                // A non-urgent update is skipped here instead of blocking
                if (ConfigManager.getInstance().shouldForceUpdate() && !((UpdateFragment) fr).isUrgentUpdate()) {
                    ConfigManager.getInstance().skipOptionalUpdate();
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Empty hook that receives the finish text from showMessageDialog; subclasses override it to
     * act on that text.
     */
    public void onFinishRequest(String text, boolean forceFinish) {
    }

    // Back from the unknown-sources settings page (request 11): the update goes on from the same
    // checks, which ask again while installs are still not allowed.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) requestStoragePermission();
    }

    // Back on a screen that may not be closed leaves the app, as on the blocking screens.
    public void onBackBlocked() {
        exitApp();
    }

    public void changeLanguage(final SessionManager sessionManager, final TerritoryDto territory, final String language, final boolean loginScreen) {
        AppHelper.showDialog(this, null, getString(AppResources.Strings.settings___restart_device_for_language),
                AppHelper.getString(AppResources.Strings.generic___yes_caps),
                AppHelper.getString(AppResources.Strings.generic___no_caps),
                new Runnable() {
                    @Override
                    public void run() {
                        // On the login screen the culture is first sent to the server. Both the
                        // success and the error callbacks then apply the same language and
                        // territory, so a network failure never stops the change. Other screens
                        // apply it at once.
                        if (loginScreen) {
                            new ApiService<>().setCulture(sessionManager, language, new ResponseCallback<BaseResponse<Object>>() {
                                @Override
                                public void onResponse(BaseResponse<Object> response) {
                                    LocaleHelper.setManualLanguage(BaseActivity.this, language);
                                    ConfigManager.getInstance().applyTerritory(BaseActivity.this, territory, AppHelper.getProductName(), null);
                                }
                            }, new ResponseCallback<VolleyError>() {
                                @Override
                                public void onResponse(VolleyError response) {
                                    LocaleHelper.setManualLanguage(BaseActivity.this, language);
                                    ConfigManager.getInstance().applyTerritory(BaseActivity.this, territory, AppHelper.getProductName(), null);
                                }
                            });
                        } else {
                            LocaleHelper.setManualLanguage(BaseActivity.this, language);
                            ConfigManager.getInstance().applyTerritory(BaseActivity.this, territory, AppHelper.getProductName(), null);
                        }
                    }
                },
                null,
                true);
    }

    private void requestPermission(int permissionId, String permissionType, Runnable runnable) {
        // While the permission is missing, the runnable is not run; the caller's
        // onRequestPermissionsResult case must continue the flow. The runnable runs synchronously
        // only when the permission is already granted.
        if (ContextCompat.checkSelfPermission(this, permissionType) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionType)) {
                ActivityCompat.requestPermissions(this, new String[]{permissionType}, permissionId);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permissionType}, permissionId);
            }
        } else if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * doInBackground runs runInitialization on a worker thread, and onPostExecute runs
     * onInitComplete on the main thread. A subclass of InitTask can override either hook; by
     * default the first only configures logging and the second does nothing.
     */
    public class InitTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return runInitialization(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onInitComplete(result);
        }

        protected Void runInitialization(Void... params) {
            configureLogging();
            return null;
        }

        protected void onInitComplete(Void result) {

        }
    }
}
