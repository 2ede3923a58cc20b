/*
 * Home screen that shows seri items in a horizontally paged, overlapping carousel with
 * pull-to-refresh and help, login and settings buttons. A PagerListener presenter is created first
 * in onCreate and receives every user action: refresh, button taps and page selection. It answers
 * through the SeriScreenWithItems callbacks such as showItemList, setLoading, setLoggedIn and
 * openSeri. The presenter is registered with ConfigManager on create and removed on destroy. On
 * some older Huawei devices a one-off dialog offers to open the system's protected-apps screen.
 */
package com.jaltalin.seri.views.activities;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.AppSettings;
import com.jaltalin.common.helpers.ConfigManager;
import com.jaltalin.common.helpers.SessionManager;
import com.jaltalin.seri.models.seri.SeriState;
import com.jaltalin.seri.presenters.BasePresenter;
import com.jaltalin.seri.presenters.PagerListener;
import com.jaltalin.seri.views.adapters.SeriPagerAdapter;
import com.jaltalin.seri.views.contracts.SeriScreenWithItems;

import java.util.ArrayList;

public class HomeActivity extends BaseSeriActivity implements SeriScreenWithItems {

    /**
     * Created in setupAdapter; showItemList replaces its contents and showItemDetail updates one
     * entry.
     */
    private SeriPagerAdapter adapter;
    private ViewPager viewPager;
    /**
     * Built before any listener is attached, because every listener and the ConfigManager
     * registration use it; getPresenter also returns it.
     */
    private PagerListener presenter;
    private ProgressBar progressBar;
    private ImageButton loginButton;
    private ImageButton helpButton;
    private ImageButton settingsButton;

    /**
     * Null-checked in setRefreshEnabled; setLoading stops its spinner.
     */
    private SwipeRefreshLayout swipeRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        presenter = new PagerListener(this);
        // Cleared again in onDestroy, so the shared ConfigManager does not keep this presenter
        // after the activity ends.
        ConfigManager.getInstance().setConfigListener(presenter);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.srl_content);
        // The user must pull 150 dp, converted to pixels for this screen, before a refresh starts.
        swipeRefresh.setDistanceToTriggerSync(AppHelper.dpToPx(150));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner this starts is turned off when the presenter calls setLoading.
                presenter.loadSeris();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.pb_content);
        viewPager = (ViewPager) findViewById(R.id.vp_seris);
        helpButton = (ImageButton) findViewById(R.id.ib_help);
        loginButton = (ImageButton) findViewById(R.id.ib_login);
        settingsButton = (ImageButton) findViewById(R.id.ib_settings);

        viewPager.setClipToPadding(false);
        // A negative page margin, with clipToPadding off, pulls neighbouring pages in so their
        // edges show beside the current one.
        viewPager.setPageMargin(-(int) AppHelper.getDimension(R.dimen.pager_negative_margin));
        // Keeps up to three pages on each side attached, so the scale transform is applied to
        // visible neighbours too.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Full size in the centre, shrinking to 80% one page away
                float scale = Math.abs(Math.abs(position) - 1f) / 5 + 0.8f;
                // Worked values: position 0.5 gives |0.5-1|/5+0.8 = 0.9, and position 2 gives 1.0
                // again, so only positions within one page of centre shrink.
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openRules();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openLogin();
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openSettings();
            }
        });

        // Offline, nothing is loaded here; onResume then shows the no-internet dialog instead.
        if (AppHelper.isNetworkConnected())
            presenter.loadSeris();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The presenter maps the page index to a seri.
                presenter.onSeriSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Pull-to-refresh is enabled only while the pager is idle.
                setRefreshEnabled(state == ViewPager.SCROLL_STATE_IDLE);
            }
        });
        setupAdapter();

        // Shown only on a Huawei device at API level 23 or lower whose brand is not google. The
        // app must not already be marked protected, the reminder box must not have been ticked,
        // and this activity instance must not have shown the dialog yet.
        if ("huawei".equalsIgnoreCase(Build.MANUFACTURER) &&
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.M &&
                !"google".equalsIgnoreCase(Build.BRAND) &&
                !AppSettings.isHuaweiProtectedApp() &&
                !AppSettings.isHuaweiReminderChecked() &&
                !huaweiDialogShown) {
            showHuaweiDialog();
        }
    }

    /**
     * Called from the pager's scroll-state callback, so a sideways swipe cannot also trigger
     * pull-to-refresh.
     */
    private void setRefreshEnabled(boolean enabled) {
        if (swipeRefresh != null)
            swipeRefresh.setEnabled(enabled);
    }

    /**
     * An instance field, so it resets whenever the activity is recreated; lasting suppression
     * relies on the two AppSettings flags.
     */
    boolean huaweiDialogShown = false;

    private void showHuaweiDialog() {
        // Inflated without a parent because the dialog supplies the container.
        View root = getLayoutInflater().inflate(R.layout.dialog_notifications_huawei, null);
        final CheckBox checkBox = (CheckBox) root.findViewById(R.id.cb_reminder);

        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(AppHelper.getString(R.string.generic___notifications))
                .setView(root)
                .setPositiveButton(AppHelper.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both buttons save the checkbox, so ticking it stops future prompts
                        // either way. OK also marks the app as protected, which stops them too.
                        AppSettings.setHuaweiReminderChecked(checkBox.isChecked());
                        AppSettings.setHuaweiProtectedApp(true);
                        try {
                            Intent i = new Intent();
                            // Explicit component on the system manager app; if that screen does
                            // not exist the exception is caught and nothing else happens.
                            i.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                            startActivity(i);
                        } catch (ActivityNotFoundException anfe) {
                            // Protected apps screen not available on this device
                        }
                    }
                })
                .setNegativeButton(AppHelper.getString(R.string.generic___cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppSettings.setHuaweiReminderChecked(checkBox.isChecked());
                        AppSettings.setHuaweiProtectedApp(false);
                    }
                })
                .create()
                .show();
        // Set right after show, so a later onCreate check in this same instance skips the dialog.
        huaweiDialogShown = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is used by openSettings, and a result of 2 reloads the list. Request code
        // 1 reloads only on result 1; any other pair is ignored.
        switch (requestCode) {
            case 1:
                if (resultCode == 1)
                    presenter.loadSeris();
                break;
            case 2:
                if (resultCode == 2)
                    presenter.loadSeris();
                break;
        }
    }

    private void setupAdapter() {
        adapter = new SeriPagerAdapter(getSupportFragmentManager(), presenter);
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();  // Always call the superclass method first
        // Runs on every resume, before the network check, so the state is refreshed even when
        // offline.
        presenter.updateState();

        // With a connection, the walkthrough opens only until SessionManager records that it has
        // been seen.
        if (!AppHelper.isNetworkConnected()) {
            showNoInternetDialog(null);
        } else {
            if (!SessionManager.hasSeenWalkthrough(this)) {
                openWalkthrough();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so ConfigManager stops notifying this presenter.
        ConfigManager.getInstance().clearConfigListener(presenter);
        super.onDestroy();
    }

    public void openWalkthrough() {
        Intent intent = new Intent(this, WalkthroughActivity.class);
        startActivity(intent);
    }

    @Override
    public void showItemList(ArrayList<SeriState> seriList) {
        adapter.setItems(seriList);
    }

    @Override
    public void showItemDetail(SeriState seriState) {
        adapter.updateItem(seriState);
    }

    @Override
    public void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        // Request code 2 ties the result to the reload case in onActivityResult.
        this.startActivityForResult(intent, 2);
    }

    @Override
    public void openSeri(int seriId, String seriName, String dateFrom, String dateTo, int lives, boolean isFinished, boolean hasWins) {
        Intent intent = new Intent(this, SeriActivity.class);
        // SeriActivity must read these exact keys, including "seriLifes" for the lives count.
        intent.putExtra("seriId", seriId);
        intent.putExtra("seriName", seriName);
        intent.putExtra("seriDateFrom", dateFrom);
        intent.putExtra("seriDateTo", dateTo);
        intent.putExtra("isFinished", isFinished);
        intent.putExtra("hasWins", hasWins);
        intent.putExtra("seriLifes", lives);
        startActivity(intent);

        // Must follow startActivity to replace the default transition for this launch.
        overridePendingTransition(R.anim.scale_in_and_fade_in, R.anim.slide_hold);
    }

    @Override
    public void setLoggedIn(boolean loggedIn) {
        // Exactly one of help and login is visible: login while signed out, help while signed in.
        if (!loggedIn) {
            helpButton.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
        } else {
            loginButton.setVisibility(View.GONE);
            helpButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showUpdateDialog(boolean forceUpdate) {
        showBlockingDialog(forceUpdate, null);
    }

    @Override
    public void setLoading(boolean loading) {
        // The progress bar and the pager swap visibility, and any pull-to-refresh spinner is
        // stopped so it does not keep spinning after a load.
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        viewPager.setVisibility(loading ? View.GONE : View.VISIBLE);
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void autoLogin() {
        // The last argument opens ConfirmationActivity when SessionManager runs it; the other
        // arguments are passed as they stand.
        SessionManager.getInstance().performAutoLogin(this, false, null, null, new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(HomeActivity.this, ConfirmationActivity.class));
            }
        });
    }

    @Override
    public BasePresenter getPresenter() {
        // Exposes the same presenter created in onCreate to BaseSeriActivity.
        return presenter;
    }
}
