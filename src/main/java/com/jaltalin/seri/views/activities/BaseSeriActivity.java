/*
 * Base for the seri screens. It implements the SeriScreen calls by starting the matching
 * activities with their extras, showing one SeriDialogs dialog at a time, and finishing with a
 * fade. On creation it ties session start and stop to the app moving between foreground and
 * background, and reloads the configuration each time the app comes to the front. It can also
 * restart the whole app, give a phone prefix for the saved territory, and shake a view to mark it
 * disabled.
 */
package com.jaltalin.seri.views.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.betano.strike.R;
import com.jaltalin.common.activities.BaseActivity;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.ForegroundDetector;
import com.jaltalin.common.helpers.ConfigManager;
import com.jaltalin.seri.models.dialogs.SeriDialogs;
import com.jaltalin.seri.presenters.BasePresenter;
import com.jaltalin.seri.views.contracts.SeriScreen;

public abstract class BaseSeriActivity
        extends BaseActivity
        implements SeriScreen {

    // Fields
    protected AlertDialog dialog;

    // Lifecycle methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set app state listener
        ForegroundDetector.getInstance().addListener(new ForegroundDetector.Listener() {
            @Override
            public void onForeground() {
                // Each onCreate adds a new listener to the shared ForegroundDetector instance. A
                // move to the foreground calls startSession, which this class overrides to reload
                // the configuration.
                startSession();
            }

            @Override
            public void onBackground() {
                stopSession();
            }
        });
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();

        // The layout may have no logo view, so the null check skips the clearing in that case.
        // When the view is present, its image is removed and the toolbar shows no logo.
        ImageView logo = (ImageView) findViewById(R.id.iv_toolbar_logo);
        if (logo != null) {
            logo.setImageDrawable(null);
        }
    }

    @Override
    protected void startSession() {
        ConfigManager.getInstance().loadConfig();
    }

    // Interface methods
    @Override
    public void onFinish() {
        // Restarts the app. The package's launch intent is wrapped in a PendingIntent and set on
        // AlarmManager to fire 500 ms later by the wall clock, then every activity in the task is
        // finished and the process ends. FLAG_CANCEL_CURRENT replaces any earlier pending intent
        // with the same request code. If the package manager or the launch intent is missing, or
        // any step throws, only an error is logged and the app keeps running.
        try {
            PackageManager pm = getPackageManager();
            if (pm != null) {
                Intent intent = pm.getLaunchIntentForPackage(getPackageName());
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 223344, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pendingIntent);
                    // The alarm is set before System.exit, because nothing after that call runs.
                    finishAffinity();
                    System.exit(0);
                } else {
                    Log.e("Error", "Was not able to restart application, mStartActivity null");
                }
            } else {
                Log.e("Error", "Was not able to restart application, PM null");
            }
        } catch (Exception ex) {
            Log.e("Error", "Was not able to restart application");
        }
    }

    /**
     * Maps the saved territory's country code to a dialing prefix. The default label shares the GR
     * case, so any other code, such as "FR", yields "+30".
     */
    protected String getPhonePrefix(){
        String prefix;
        String country = ConfigManager.getInstance().loadSavedTerritory().getCountry();
        switch (country) {
            default:
            case "GR":
                prefix = "+30";
                break;
            case "CY":
                prefix = "+357";
                break;
            case "RO":
                prefix = "+40";
                break;
            case "DE":
                prefix = "+49";
                break;
        }
        return prefix;
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void finishWithResult(int resultCode) {
        setResult(resultCode);
        finish();
    }

    @Override
    public void openVerification(boolean phoneVerified, boolean emailVerified) {
        Intent intent = new Intent(this, ConfirmationActivity.class);
        intent.putExtra("pv", phoneVerified);
        intent.putExtra("ev", emailVerified);
        startActivity(intent);
    }

    @Override
    public void openRules() {
        Intent intent = new Intent(this, RulesActivity.class);
        startActivity(intent);
    }

    @Override
    public void openLeaderboard(int seriId, String seriName, int seriPlayersCount, int groups, boolean isFinished, int lives) {
        // The player count goes under "seriPlayers" and the group count under "seriGroups", not
        // under the parameter names.
        Intent intent = new Intent(this, LeaderboardActivity.class);
        intent.putExtra("seriId", seriId);
        intent.putExtra("seriName", seriName);
        intent.putExtra("seriPlayers", seriPlayersCount);
        intent.putExtra("seriGroups", groups);
        intent.putExtra("isFinished", isFinished);
        intent.putExtra("lives", lives);
        startActivity(intent);
    }

    @Override
    public void finishLoggedIn() {
        // Reports result code 1 to whichever activity started this one for a result, then finishes
        // with the fade.
        setResult(1);
        finish();
    }

    @Override
    public void showOptions(int type, final Runnable onConfirm, final Runnable onCancel) {
        // At most one dialog is shown at a time. While the last dialog is still showing, the call
        // is dropped and neither runnable ever runs. The second clause repeats the null test, so
        // the guard means "no dialog, or not showing". Every show method below uses the same
        // guard.
        if (dialog == null || (dialog != null && !dialog.isShowing())) {
            // Each dialog gets a newly inflated dialog_generic view, and the returned dialog
            // replaces the field so the next call can test it.
            dialog = SeriDialogs.showDialog(inflateDialogView(), type, onConfirm, onCancel);
        }
    }

    @Override
    public void showDialog(int type, String param, Runnable onConfirm, Runnable onCancel) {
        if (dialog == null || (dialog != null && !dialog.isShowing())) {
            dialog = SeriDialogs.showDialog(inflateDialogView(), type, param, onConfirm, onCancel);
        }
    }

    @Override
    public void showChoice(int type, String param, String name, Runnable onConfirm, Runnable onCancel) {
        if (dialog == null || (dialog != null && !dialog.isShowing())) {
            dialog = SeriDialogs.showDialog(inflateDialogView(), type, param, name, onConfirm, onCancel);
        }
    }

    @Override
    public void showPrompt(int type, String param, String name, int life, final Runnable onConfirm, final Runnable onCancel) {
        if (dialog == null || (dialog != null && !dialog.isShowing())) {
            dialog = SeriDialogs.showDialog(inflateDialogView(), type, param, name, life, onConfirm, onCancel);
        }
    }

    @Override
    public void showConfirm(int type, String param, String name, int life, int place, Runnable onConfirm, Runnable onCancel) {
        if (dialog == null || (dialog != null && !dialog.isShowing())) {
            dialog = SeriDialogs.showDialog(inflateDialogView(), type, param, name, life, place, onConfirm, onCancel);
        }
    }

    @Override
    public void showDetails(int colorType, String title, String message, String confirmButton, String cancelButton, Runnable onConfirm, Runnable onCancel) {
        if (dialog == null || (dialog != null && !dialog.isShowing())) {
            dialog = SeriDialogs.showConfigurableDialog(inflateDialogView(), colorType, title, message, confirmButton, cancelButton, onConfirm, onCancel);
        }
    }

    private View inflateDialogView() {
        // Inflated with no parent, so each call returns a new, unattached view.
        return getLayoutInflater().inflate(R.layout.dialog_generic, null);
    }


    @Override
    public void finish() {
        // Every close path, including close, finishWithResult and finishLoggedIn, gets the fade
        // transition after super.finish.
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }


    @Override
    public void openArticle(String articleId) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("articleId", articleId);
        startActivity(intent);
    }

    @Override
    public void openLogin() {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        // Request code 1 is what onActivityResult receives when the login screen returns.
        startActivityForResult(loginIntent, 1);
    }

    @Override
    public void sendMailTo(String address) {
        // ACTION_SEND with the message/rfc822 type targets email apps. The address is passed as a
        // one-element EXTRA_EMAIL array.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            startActivity(Intent.createChooser(intent, AppHelper.getString(R.string.seri___support_dialog_title)));
        } catch (ActivityNotFoundException ex) {
            // If starting the chooser throws ActivityNotFoundException, a short toast shows
            // instead.
            Toast.makeText(this, AppHelper.getString(R.string.seri___support_dialog_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showConfigurationError() {
        if (dialog == null || (dialog != null && !dialog.isShowing())) {
            // Uses color type 1 with an empty cancel label. The only confirm action finishes every
            // activity in the task, so a configuration failure ends the app's screens.
            dialog = SeriDialogs.showConfigurableDialog(inflateDialogView(),
                    1, AppHelper.getString(R.string.seri___dialog_error_title),
                    AppHelper.getString(R.string.seri___dialog_error_configuration),
                    AppHelper.getString(R.string.seri___dialog_ok), "",
                    new Runnable() {
                        @Override
                        public void run() {
                            finishAffinity();
                        }
                    },
                    null);
        }
    }

    public BasePresenter getPresenter() {
        // Returns null here. The seri fragments cast HomeActivity's result to PagerListener and
        // handle a null presenter.
        return null;
    }

    public void showNoInternetDialog(Runnable on_retry) {
        if (dialog == null || (dialog != null && !dialog.isShowing())) {
            // Same layout as the configuration error, but confirm runs on_retry, so the caller
            // decides what a retry does. If another dialog is showing, the call is dropped and
            // on_retry never runs.
            dialog = SeriDialogs.showConfigurableDialog(inflateDialogView(),
                    1, AppHelper.getString(R.string.seri___dialog_error_title),
                    AppHelper.getString(R.string.seri___dialog_no_internet_message),
                    AppHelper.getString(R.string.seri___dialog_ok), "",
                    on_retry,
                    null);
        }
    }

    public void startDisabledAnimation(View animatedObject) {
        // Shakes the view sideways, from 2% of its own width to the left to 2% to the right, with
        // no vertical move.
        Animation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, -0.02f, TranslateAnimation.RELATIVE_TO_SELF, 0.02f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(50);
        // Three repeats give four runs of 50 ms, about 200 ms in all. With the default restart
        // mode, each run jumps back to the left edge.
        animation.setRepeatCount(3);
        animatedObject.startAnimation(animation);
    }
}
