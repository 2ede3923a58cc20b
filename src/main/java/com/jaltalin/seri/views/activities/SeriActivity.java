/*
 * Shows one seri's stages as a timeline list under a collapsible header of user or guest stats and
 * lives, acting as the SeriStatsScreen view for SeriPresenter. onCreate builds the presenter from
 * intent extras and wires the views. Each onResume installs a fresh list adapter and asks the
 * presenter for stats and stages, and each onPause clears both the presenter's items and the
 * adapter, so every return to the screen reloads from scratch. The presenter calls back to fill
 * the header, add, insert or refresh stages, and toggle loading. Intent extras fill the title,
 * dates and lives when the presenter supplies no title.
 */
package com.jaltalin.seri.views.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.SessionManager;
import com.jaltalin.seri.models.dtos.SeriStatsDto;
import com.jaltalin.seri.models.dtos.UserStatsDto;
import com.jaltalin.seri.models.items.StageBase;
import com.jaltalin.seri.presenters.SeriPresenter;
import com.jaltalin.seri.views.adapters.QuestionTimelineAdapter;
import com.jaltalin.seri.views.contracts.SeriStatsScreen;

import java.util.ArrayList;

public class SeriActivity extends BaseSeriActivity implements SeriStatsScreen {
    private LinearLayout lifeHolder;
    private LinearLayout headerLayout;
    private ProgressBar contentProgress;
    private RecyclerView questionsList;
    private SwipeRefreshLayout refreshLayout;
    private TextView currentSeriText;
    private TextView maxSeriText;
    private TextView seriMaxWinsText;
    private TextView userMaxSeriText;
    private TextView userMaxWinsText;
    private TextView usersCountText;
    private TextView userGroupText;
    private TextView userNameText;
    private TextView seriTitleText;
    private TextView seriDurationText;
    /**
     * Set in onPause and cleared in onResume, so the presenter can use isPaused to tell whether
     * the screen is in the background.
     */
    private boolean paused;
    private SeriPresenter presenter;
    /**
     * Lets the app bar listener skip only the first zero offset; later zero offsets (fully
     * expanded) still animate the header.
     */
    private boolean offsetSeen = false;
    private ImageButton loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seri);
        // Missing extras default to not finished and to having wins.
        presenter = new SeriPresenter(this, getIntent().getBooleanExtra("isFinished", false),
                getIntent().getBooleanExtra("hasWins", true));
        // Found before initViews, because initViews attaches a click listener to this button and
        // would get a null field otherwise.
        loginButton = (ImageButton) findViewById(R.id.ib_login);
        initViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // While paused is true, isPaused reports true; it is reset before reloading.
        paused = false;
        loadSeri();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Items are dropped on pause because onResume always reloads them through loadSeri;
        // keeping them would duplicate rows.
        paused = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        presenter.clearItems();
        ((QuestionTimelineAdapter) questionsList.getAdapter()).clear();
    }

    public boolean isPaused() {
        return paused;
    }

    private void initViews() {
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.abl_animated);
        appBarLayout.setExpanded(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBarLayout.setOutlineProvider(null);
        }

        lifeHolder = (LinearLayout) findViewById(R.id.ll_life_holder);
        lifeHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.showLivesRemaining();
            }
        });
        headerLayout = (LinearLayout) findViewById(R.id.ll_header_layout);
        // Kept hidden until fadeInHeader shows it, once either user stats or the guest header
        // arrive.
        headerLayout.setVisibility(View.INVISIBLE);


        contentProgress = (ProgressBar) findViewById(R.id.pb_content);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_questions);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // refreshStats must run before reload.
                refreshLayout.setRefreshing(true);
                presenter.refreshStats();
                presenter.reload();
            }
        });

        ImageView cupButton = (ImageView) findViewById(R.id.iv_cup);
        cupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.openStats();
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // The first zero offset reported on layout is ignored
                if (!offsetSeen && offset == 0) {
                    offsetSeen = true;
                    return;
                }

                // Offset runs from 0 (expanded) down to minus the height, so progress falls from 1
                // to 0; for example, a height of 600 and an offset of -300 give 0.5.
                float progress = ((float) appBarLayout.getMeasuredHeight() + offset) / appBarLayout.getMeasuredHeight();
                animateHeader(progress);
            }
        });

        ImageView backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.showLoginPrompt();
            }
        });

        questionsList = (RecyclerView) findViewById(R.id.rv_questions);
        questionsList.setLayoutManager(new LinearLayoutManager(this));

        currentSeriText = (TextView) findViewById(R.id.tv_user_current_seri);
        maxSeriText = (TextView) findViewById(R.id.tv_seri_max_seri);
        seriMaxWinsText = (TextView) findViewById(R.id.tv_seri_max_wins);
        userMaxSeriText = (TextView) findViewById(R.id.tv_user_max_seri);
        userMaxWinsText = (TextView) findViewById(R.id.tv_user_max_wins);
        usersCountText = (TextView) findViewById(R.id.tv_users_count);
        userGroupText = (TextView) findViewById(R.id.tv_user_group);
        userNameText = (TextView) findViewById(R.id.tv_user_name);
        seriTitleText = (TextView) findViewById(R.id.tv_seri_title);
        seriDurationText = (TextView) findViewById(R.id.tv_seri_duration);
        TextView playersText = (TextView) findViewById(R.id.tv_seri_players);

        // The players label is set from code, not from the layout.
        playersText.setText(AppHelper.getString(R.string.seri___players));
    }

    private void loadSeri() {
        // Detaching first and then attaching a new adapter gives each load an empty timeline bound
        // to the current presenter.
        questionsList.setAdapter(null);
        questionsList.setAdapter(new QuestionTimelineAdapter(presenter));
        presenter.updateLoginState();
        // Both calls fall back to seri id 1 when the intent carries none.
        presenter.loadSeriStats(getIntent().getIntExtra("seriId", 1));
        presenter.loadSeriForDate(getIntent().getIntExtra("seriId", 1));
    }

    private void animateHeader(float progress) {

        // Below 0.4 the header collapses to scale and alpha 0; above it, scale and alpha track
        // progress directly. At 0.5 the header is at half size while the life row is still hidden.
        ObjectAnimator openHeaderAnimatorX = ObjectAnimator.ofFloat(headerLayout, "scaleX", progress > .4 ? progress : 0);
        ObjectAnimator openHeaderAnimatorY = ObjectAnimator.ofFloat(headerLayout, "scaleY", progress > .4 ? progress : 0);

        ObjectAnimator showHeaderAnimator = ObjectAnimator.ofFloat(headerLayout, "alpha", progress > .4 ? progress : 0);

        // The life row needs progress above 0.5 and is scaled to 90% of it; at 0.7 it has alpha
        // 0.7 and scale 0.63.
        ObjectAnimator showLifeHeaderAnimator = ObjectAnimator.ofFloat(lifeHolder, "alpha", progress > 0.5 ? progress : 0);
        ObjectAnimator openLifeHeaderAnimatorX = ObjectAnimator.ofFloat(lifeHolder, "scaleX", progress > 0.5 ? progress * 0.9f : 0);
        ObjectAnimator openLifeHeaderAnimatorY = ObjectAnimator.ofFloat(lifeHolder, "scaleY", progress > 0.5 ? progress * 0.9f : 0);


        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(openHeaderAnimatorX, openHeaderAnimatorY, showHeaderAnimator,
                showLifeHeaderAnimator, openLifeHeaderAnimatorX, openLifeHeaderAnimatorY);
        animatorSet.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        // A zero duration makes the set jump straight to the target values, so the header follows
        // the scroll offset without lag.
        animatorSet.setDuration(0);
        animatorSet.start();
    }

    /**
     * Fades the header in over 800 ms and keeps it opaque afterwards; the action fills the
     * header's content as the fade starts.
     */
    private void fadeInHeader(final Runnable action) {
        AlphaAnimation blinkanimation = new AlphaAnimation(0.0f, 1.0f);
        blinkanimation.setDuration(800);
        blinkanimation.setFillAfter(true);
        blinkanimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                headerLayout.setVisibility(View.VISIBLE);
                // Runs at animation start, so the new texts and icons appear as the header begins
                // to fade in, not after it ends.
                action.run();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        headerLayout.startAnimation(blinkanimation);
    }

    @Override
    public void openLeaderboard(int seriId, String seriName, int seriPlayersCount, int groups,
                                boolean isFinished, int lives) {
        ((QuestionTimelineAdapter) questionsList.getAdapter()).clear();
        presenter.clearItems();
        // Both the adapter and the presenter items are cleared before navigating, the same as on
        // pause.
        super.openLeaderboard(seriId, seriName, seriPlayersCount, groups, isFinished, lives);
    }

    @Override
    public void showStatsList(ArrayList<StageBase> stages) {
        // The swipe spinner stops once stages arrive, whether or not the load came from a pull to
        // refresh.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        ((QuestionTimelineAdapter) questionsList.getAdapter()).addItems(stages);
    }

    @Override
    public void showUserStats(final UserStatsDto userStats, final boolean isSeriFinished) {
        fadeInHeader(new Runnable() {
            @Override
            public void run() {
                // The guest header writes these same views, so this path resets the shield, the
                // lock icons and the text style, size and colour it may have changed.
                ImageView userShield = (ImageView) findViewById(R.id.iv_player_shield);
                userShield.setImageResource(R.drawable.ic_user_shield);
                findViewById(R.id.iv_max_seri_lock).setVisibility(View.GONE);
                findViewById(R.id.iv_max_wins_lock).setVisibility(View.GONE);

                TextView userRank = (TextView) findViewById(R.id.tv_user_rank);
                // Ranks of zero or below hide the label; a rank of 12 shows "#12".
                if (userStats.getRank() > 0) {
                    userRank.setVisibility(View.VISIBLE);
                    userRank.setText("#" + userStats.getRank());
                } else {
                    userRank.setVisibility(View.INVISIBLE);
                }
                userNameText.setText((SessionManager.getInstance().getUser()).getUserName());
                currentSeriText.setText(AppHelper.getString(R.string.seri___current_seri));
                userMaxSeriText.setVisibility(View.VISIBLE);
                userMaxSeriText.setText(AppHelper.formatDecimal("#.#", userStats.getMaxSeri()));
                userMaxWinsText.setVisibility(View.VISIBLE);
                // Max wins show "-" until the seri is finished.
                userMaxWinsText.setText(isSeriFinished ? "" + userStats.getMaxWins() : "-");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    userGroupText.setTextAppearance(R.style.bungee);
                } else {
                    userGroupText.setTextAppearance(SeriActivity.this, R.style.bungee);
                }
                // Current seri uses the "#.#" format, so a value such as 3.25 prints with at most
                // one decimal.
                userGroupText.setText(AppHelper.formatDecimal("#.#", userStats.getCurrentSeri()));
                userGroupText.setTextColor(AppHelper.getColor(R.color.white));
                userGroupText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                // Called after setLifeCount has filled lifeHolder, since it marks the last
                // children as lost.
                showLostLives(userStats.getLivesLost());
            }
        });

    }

    @Override
    public void insertStage(StageBase stage) {
        ((QuestionTimelineAdapter) questionsList.getAdapter()).insertFirstItem(stage);
        // After inserting at the top, the adapter's attach callback is run again with this list.
        questionsList.getAdapter().onAttachedToRecyclerView(questionsList);
    }

    @Override
    public void showSeriStats(SeriStatsDto seriStats, boolean isSeriFinished) {
        LinearLayout statsHolder = (LinearLayout) findViewById(R.id.ll_seri_stats_holder);
        ImageView waitingSettle = (ImageView) findViewById(R.id.iv_waiting_settle);
        // Max wins are dimmed to 30% opacity until the seri is finished.
        findViewById(R.id.ll_max_wins_holder).setAlpha(isSeriFinished ? 1f : 0.3f);
        // A null stats object or a max seri of 0 shows the waiting icon in place of the stats; the
        // user count is not updated on this branch.
        if (seriStats == null || seriStats.getMaxSeri() == 0) {
            statsHolder.setVisibility(View.INVISIBLE);
            waitingSettle.setVisibility(View.VISIBLE);
            seriMaxWinsText.setText(isSeriFinished ? "0" : "-");
            maxSeriText.setText("0");
        } else {
            statsHolder.setVisibility(View.VISIBLE);
            waitingSettle.setVisibility(View.INVISIBLE);
            seriMaxWinsText.setText(isSeriFinished ? "" + seriStats.getMaxWins() : "-");
            maxSeriText.setText(String.valueOf(seriStats.getMaxSeri()));
            usersCountText.setText(String.valueOf(seriStats.getUserCount()));


        }
    }

    @Override
    public void showGuestHeader() {
        this.fadeInHeader(new Runnable() {
            @Override
            public void run() {
                // Hides the user's own stats and shows lock icons on both max fields in their
                // place.
                userMaxSeriText.setVisibility(View.GONE);
                userMaxWinsText.setVisibility(View.GONE);
                findViewById(R.id.tv_user_rank).setVisibility(View.INVISIBLE);
                findViewById(R.id.iv_max_seri_lock).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_max_wins_lock).setVisibility(View.VISIBLE);

                final ImageView userShield = (ImageView) findViewById(R.id.iv_player_shield);
                userShield.setImageResource(R.drawable.ic_shield);
                final TextView userName = (TextView) findViewById(R.id.tv_user_name);
                userName.setText("?");
                // Guests see no life row at all.
                lifeHolder.setVisibility(View.GONE);


                currentSeriText.setText(AppHelper.getString(R.string.seri___login));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    userGroupText.setTextAppearance(R.style.medium_italic_alegrya);
                } else {
                    userGroupText.setTextAppearance(SeriActivity.this, R.style.medium_italic_alegrya);
                }
                userGroupText.setText(R.string.seri___to_play);
                userGroupText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                userGroupText.setTextColor(AppHelper.getColor(R.color.white));

                // The name, shield, current seri label and group text each open the login prompt
                // for a guest.
                userName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        presenter.showLoginPrompt();
                    }
                });

                userShield.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        presenter.showLoginPrompt();
                    }
                });

                currentSeriText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        presenter.showLoginPrompt();
                    }
                });

                userGroupText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        presenter.showLoginPrompt();
                    }
                });
            }
        });
    }


    @Override
    public void showStatsSummary(String title, String dateFrom, String dateTo, int lives) {
        // A non-empty title from the presenter wins; otherwise the seri name, dates and lives come
        // from the intent extras that opened this screen.
        if (AppHelper.isNotEmpty(title)) {
            seriTitleText.setText(title);
            seriDurationText.setText(dateFrom + " - " + dateTo);
            setLifeCount(lives);
        } else {
            seriTitleText.setText(getIntent().getStringExtra("seriName"));
            seriDurationText.setText(getIntent().getStringExtra("seriDateFrom") + " - "
                    + getIntent().getStringExtra("seriDateTo"));
            // Lives default to 0 when the extra is absent, which hides the life row.
            setLifeCount(getIntent().getIntExtra("seriLifes", 0));
        }
    }

    private void setLifeCount(int lifeCount) {
        // Brings the number of life icons to lifeCount by inflating or removing children; with 3
        // present and 5 wanted, two are inflated, and with 5 present and 2 wanted, indices 4, 3
        // and 2 are removed. A count of 0 only hides the row.
        int count = lifeHolder.getChildCount();
        if (lifeCount == 0) {
            lifeHolder.setVisibility(View.GONE);
        } else if (count < lifeCount) {
            for (int i = count; i < lifeCount; i++) {
                getLayoutInflater().inflate(R.layout.drawable_life, lifeHolder, true);
            }
        } else if (count > lifeCount) {
            for (int i = count; i > lifeCount; i--) {
                lifeHolder.removeViewAt(i - 1);
            }
        }
    }

    private void showLostLives(int livesLost) {
        lifeHolder.setVisibility(View.VISIBLE);
        // Marks lost lives from the end of the row; with 5 icons and 2 lost, children 4 and 3 get
        // the lost image and background.
        for (int i = lifeHolder.getChildCount() - 1; i >= lifeHolder.getChildCount() - livesLost; i--) {
            ((ImageView) lifeHolder.getChildAt(i)).setImageResource(R.drawable.ic_lost_life);
            lifeHolder.getChildAt(i).setBackground(AppHelper.getDrawable(R.drawable.shape_lost_life_circle));
        }
    }

    @Override
    public void showNoQuestions() {
        Toast.makeText(this, R.string.seri___no_questions, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Any loading change also ends a pull to refresh that is in progress.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        contentProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void clearTimeline() {
        ((QuestionTimelineAdapter) questionsList.getAdapter()).clear();
    }

    @Override
    public void refreshRow(int stageIndex) {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        ((QuestionTimelineAdapter) questionsList.getAdapter()).refreshItem(stageIndex);
    }

    @Override
    public void setLoggedIn(boolean loggedIn) {
        // The login button shows only while no login is stored.
        loginButton.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
    }

    @Override
    public void disableTimeline() {
        // Disables the list view itself.
        questionsList.setEnabled(false);

    }

    @Override
    public void autoLogin() {
        // The first callback wipes the timeline and presenter items, then reloads the seri under
        // the new session; the last one opens ConfirmationActivity.
        SessionManager.getInstance().performAutoLogin(this, false,
                new Runnable() {
                    @Override
                    public void run() {
                        clearTimeline();
                        presenter.clearItems();
                        loadSeri();
                    }
                },
                null, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(SeriActivity.this, ConfirmationActivity.class));
                    }
                });
    }
}
