/*
 * Shows a paged leaderboard for one seri, a bottom sheet with the current player's standing and
 * history, and two modal dialogs: a player summary and an article page. LeaderboardPresenter is
 * built with this activity as its SeriBoardScreen. The activity forwards resume, pause,
 * scroll-to-end, swipe-refresh, the type switch and dialog clicks to the presenter, and the
 * presenter's results come back through the overridden screen methods such as showEntries,
 * showPlayer, showRanking and showRows. The dialogOpen flag is shared by both dialogs so only one
 * is open at a time. participantsView, arrowImage and arrowExpanded belong to the summary dialog
 * that is currently open and are replaced each time one is built.
 */
package com.jaltalin.seri.views.activities;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.FadeAnimator;
import com.jaltalin.common.scroll.EndlessScrollListener;
import com.jaltalin.common.ui.widgets.ArticleWebViewClient;
import com.jaltalin.seri.models.session.state.ExtendedGameState;
import com.jaltalin.seri.models.session.state.GameState;
import com.jaltalin.seri.models.session.state.ResultStats;
import com.jaltalin.seri.models.session.state.StateBase;
import com.jaltalin.seri.models.items.QuestionStage;
import com.jaltalin.seri.presenters.LeaderboardPresenter;
import com.jaltalin.seri.views.adapters.HistoryListAdapter;
import com.jaltalin.seri.views.adapters.ParticipantStatsAdapter;
import com.jaltalin.seri.views.adapters.SeriDetailAdapter;
import com.jaltalin.seri.views.animation.SeriItemAnimator;
import com.jaltalin.seri.views.contracts.SeriBoardScreen;

import java.util.ArrayList;

public class LeaderboardActivity extends BaseSeriActivity implements SeriBoardScreen {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView leaderboardView;
    private ProgressBar progressBar;
    private View topHolder;
    private TextView titleText;
    private SwitchCompat typeSwitch;
    /**
     * Behavior attached to bottomSheetView; its peek height, click toggle and callback are set
     * again on every non-null showPlayer call.
     */
    private BottomSheetBehavior bottomSheet;
    private View bottomSheetView;
    private LeaderboardPresenter presenter;
    /**
     * Points at the participant list inside the most recent summary dialog; it stays null until
     * showSeriSummary has run, so showRows needs a dialog to have been shown first.
     */
    private RecyclerView participantsView;
    private ImageView arrowImage;
    /**
     * True while the participant list is expanded or expanding; toggleParticipants flips it right
     * after starting the animation, so listeners and showRows read the new state.
     */
    private boolean arrowExpanded;
    /**
     * Set when either dialog is shown and cleared only by that dialog's own close or confirm
     * button, which is why both dialogs are made non-cancelable.
     */
    private boolean dialogOpen;
    /**
     * Only ever set to 0 here, so onResume always asks the presenter for the first page; later
     * pages come from the presenter's own paging via loadNextPage.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_leaderboard);

        // The presenter must exist before bindViews runs, because SeriDetailAdapter receives the
        // presenter reference when it is built there. Missing extras fall back to 1 for id,
        // players and groups, false for isFinished and 0 for lives.
        presenter = new LeaderboardPresenter(this,
                getIntent().getStringExtra("seriName"),
                getIntent().getIntExtra("seriId", 1),
                getIntent().getIntExtra("seriPlayers", 1),
                getIntent().getIntExtra("seriGroups", 1),
                getIntent().getBooleanExtra("isFinished", false),
                getIntent().getIntExtra("lives", 0));
        bindViews();
        // Assigned after bindViews, but nothing reads it before onResume, which runs after
        // onCreate.
        page = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground and pairs with the reset in onPause, so the list
        // is rebuilt from the first page each time.
        presenter.loadLeaderboard(page, true, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resets the presenter's leaderboard state on every pause so the next onResume load starts
        // fresh.
        presenter.resetLeaderboard(0);
    }

    private void bindViews() {
        topHolder = findViewById(R.id.rl_top_holder);
        bottomSheetView = findViewById(R.id.fl_bottom_sheet);
        // BottomSheetBehavior.from requires fl_bottom_sheet to be a direct child of a
        // CoordinatorLayout whose layout params carry a BottomSheetBehavior, otherwise it throws.
        bottomSheet = BottomSheetBehavior.from(bottomSheetView);
        leaderboardView = (RecyclerView) findViewById(R.id.rv_leaderboard);
        progressBar = (ProgressBar) findViewById(R.id.pb_leaderboard);

        leaderboardView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter-change animations use the SeriItemAnimator settings given by these five
        // numbers.
        leaderboardView.setItemAnimator(new SeriItemAnimator(200, 200, 60, 20, 2));
        // Reuses the list's own LinearLayoutManager, so the listener measures scroll position on
        // the same manager that lays out the rows.
        leaderboardView.addOnScrollListener(new EndlessScrollListener(((LinearLayoutManager) leaderboardView.getLayoutManager())) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                presenter.loadNextPage();
            }
        });
        leaderboardView.setAdapter(new SeriDetailAdapter(presenter));
        typeSwitch = (SwitchCompat) findViewById(R.id.sw_type);
        ImageButton closeButton = (ImageButton) findViewById(R.id.ib_close);
        titleText = (TextView) findViewById(R.id.tv_title);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        typeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Order matters: scroll to the top and clear the sheet's seri name before
                // resetting, because fillSeriSummary only refills the summary while that name is
                // blank.
                leaderboardView.scrollToPosition(0);
                ((TextView) bottomSheetView.findViewById(R.id.tv_seri_name)).setText("");
                presenter.resetLeaderboard(0);
                presenter.changeSeriType(isChecked);
            }
        });
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_leaderboard);
        refreshLayout.setProgressViewOffset(true, 0, AppHelper.dpToPx(72));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Dropping recycled views keeps rows that were bound for the old data from being
                // reused after the refresh.
                leaderboardView.getRecycledViewPool().clear();
                ((SeriDetailAdapter) leaderboardView.getAdapter()).truncateAt(1);
                // The spinner is turned on explicitly and stays on until showEntries sees
                // isRefreshing and turns it off.
                refreshLayout.setRefreshing(true);
                presenter.refresh();
            }
        });
    }

    @Override
    public void showEntries(ArrayList<StateBase> results, int page, int total, boolean isPlayers, boolean showSwitch) {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        // Pages 0 and 1 are treated as a fresh list, so recycled views from the previous list are
        // discarded before the adapter takes the new rows.
        if (page < 2) {
            leaderboardView.getRecycledViewPool().clear();
        }
        ((SeriDetailAdapter) leaderboardView.getAdapter()).updateFrom(page, results);
        String displayText = AppHelper.getString(isPlayers ? R.string.seri___players : R.string.seri___groups);
        // Upper-cases only the first character of the resource text and appends the total, so a
        // lowercase resource text with total 12 becomes the same word capitalized followed by "
        // (12)".
        displayText = displayText.substring(0, 1).toUpperCase() + displayText.substring(1);
        titleText.setText(displayText + " (" + total + ")");
        // GONE rather than INVISIBLE, so the title row takes no space for a hidden switch.
        typeSwitch.setVisibility(showSwitch ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showPlayer(ExtendedGameState stat, boolean showSeri, boolean hasHistory, ResultStats historyItem) {
        // A null stat means there is no player row, so the sheet is hidden and the list keeps only
        // a 4dp padding on every side.
        if (stat == null) {
            leaderboardView.setPadding(AppHelper.dpToPx(4), AppHelper.dpToPx(4), AppHelper.dpToPx(4), AppHelper.dpToPx(4));
            bottomSheetView.setVisibility(View.GONE);
            return;
        }
        TextView nameText = (TextView) topHolder.findViewById(R.id.tv_name);
        TextView rankText = (TextView) topHolder.findViewById(R.id.tv_position);
        TextView maxSeryText = (TextView) topHolder.findViewById(R.id.tv_seri_max_wins);
        TextView currentSeryText = (TextView) topHolder.findViewById(R.id.tv_current_seri);
        TextView historyText = (TextView) topHolder.findViewById(R.id.tv_promo_msg);
        ImageView trend = (ImageView) topHolder.findViewById(R.id.iv_trend);
        LinearLayout currentSeriHolder = (LinearLayout) topHolder.findViewById(R.id.ll_current_seri_holder);
        TextView wins = (TextView) topHolder.findViewById(R.id.tv_wins_name);
        TextView seriText = (TextView) topHolder.findViewById(R.id.tv_seri_prefix);

        seriText.setText(AppHelper.getString(R.string.seri___current_seri) + ": ");
        currentSeryText.setText(AppHelper.formatDecimal("#.#", stat.getCurrentSeri()));
        // The trend icon is shown only for an upward trend; otherwise it takes no space.
        trend.setVisibility(!stat.isUpTrend() ? View.GONE : View.VISIBLE);
        // showSeri chooses between the current-seri block and the wins title; exactly one of the
        // two is visible.
        currentSeriHolder.setVisibility(!showSeri ? View.GONE : View.VISIBLE);
        wins.setVisibility(showSeri ? View.GONE : View.VISIBLE);
        wins.setText(stat.getTitle());
        nameText.setText(stat.getTitle());
        rankText.setText("#" + stat.getRank());
        maxSeryText.setText(AppHelper.formatDecimal("#.#", stat.getScore()));
        // Without a history item the promo text keeps whatever it held before; the format gets
        // four arguments with the result text in positions two and four.
        if (historyItem != null) {
            historyText.setText(String.format(AppHelper.getString(R.string.seri___history_msg),
                    AppHelper.formatDecimal("#.#", historyItem.getAmount()),
                    historyItem.getResultText(),
                    AppHelper.formatDecimal("#.#", historyItem.getProfit()),
                    historyItem.getResultText()));
        }
        // Values 1 to 11 map to the eleven tier colors; 0, negatives and anything above 11 all
        // fall to the twelfth tier color.
        switch (stat.getNextIndex()) {
            case 1:
                rankText.setTextColor(AppHelper.getColor(R.color.firstTier));
                break;
            case 2:
                rankText.setTextColor(AppHelper.getColor(R.color.secTier));
                break;
            case 3:
                rankText.setTextColor(AppHelper.getColor(R.color.thirdTier));
                break;
            case 4:
                rankText.setTextColor(AppHelper.getColor(R.color.fourthTier));
                break;
            case 5:
                rankText.setTextColor(AppHelper.getColor(R.color.fifthTier));
                break;
            case 6:
                rankText.setTextColor(AppHelper.getColor(R.color.sixthTier));
                break;
            case 7:
                rankText.setTextColor(AppHelper.getColor(R.color.seventhTier));
                break;
            case 8:
                rankText.setTextColor(AppHelper.getColor(R.color.eighthTier));
                break;
            case 9:
                rankText.setTextColor(AppHelper.getColor(R.color.ninthTier));
                break;
            case 10:
                rankText.setTextColor(AppHelper.getColor(R.color.tenthTier));
                break;
            case 11:
                rankText.setTextColor(AppHelper.getColor(R.color.eleventhTier));
                break;
            default:
                rankText.setTextColor(AppHelper.getColor(R.color.twelfthTier));
                break;
        }
        // The sheet is made visible before the layout switch and before setupBottomSheet posts its
        // peek-height measurement.
        bottomSheetView.setVisibility(View.VISIBLE);
        if (hasHistory) {
            showExpandedSheet();
        } else {
            showCollapsedSheet();
        }

        // Runs on every non-null showPlayer call; setOnClickListener and setBottomSheetCallback
        // replace the previous ones, so handlers do not pile up.
        setupBottomSheet();
    }

    private void setupBottomSheet() {
        // The collapsed sheet shows exactly the top holder
        topHolder.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the height is read after the next layout pass; reading it directly
                // could give 0 before the holder has been measured.
                bottomSheet.setPeekHeight(topHolder.getMeasuredHeight());
            }
        });

        topHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than expanded, including dragging or settling, expands on tap;
                // only a fully expanded sheet collapses.
                if (bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                    case BottomSheetBehavior.STATE_COLLAPSED:
                    case BottomSheetBehavior.STATE_EXPANDED:
                    default:
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
    }

    /**
     * Layout used when the player has history: emoji, promo and history blocks are shown, the
     * separator is hidden, and the list's bottom padding becomes 128dp.
     */
    private void showExpandedSheet() {
        bottomSheetView.findViewById(R.id.ll_user_holder).setPadding(0, AppHelper.dpToPx(12), 0, AppHelper.dpToPx(16));
        bottomSheetView.findViewById(R.id.iv_emoji).setVisibility(View.VISIBLE);
        bottomSheetView.findViewById(R.id.ll_promo_holder).setVisibility(View.VISIBLE);
        bottomSheetView.findViewById(R.id.ll_history_holder).setVisibility(View.VISIBLE);
        bottomSheetView.findViewById(R.id.v_sep).setVisibility(View.GONE);
        leaderboardView.setPadding(AppHelper.dpToPx(4), AppHelper.dpToPx(4), AppHelper.dpToPx(4), AppHelper.dpToPx(128));
    }

    /**
     * Mirror of showExpandedSheet: the three history-related blocks are hidden, the separator is
     * shown, and the list's bottom padding drops to 64dp.
     */
    private void showCollapsedSheet() {
        bottomSheetView.findViewById(R.id.ll_user_holder).setPadding(0, AppHelper.dpToPx(12), 0, AppHelper.dpToPx(4));
        bottomSheetView.findViewById(R.id.iv_emoji).setVisibility(View.GONE);
        bottomSheetView.findViewById(R.id.ll_promo_holder).setVisibility(View.GONE);
        bottomSheetView.findViewById(R.id.ll_history_holder).setVisibility(View.GONE);
        bottomSheetView.findViewById(R.id.v_sep).setVisibility(View.VISIBLE);
        leaderboardView.setPadding(AppHelper.dpToPx(4), AppHelper.dpToPx(4), AppHelper.dpToPx(4), AppHelper.dpToPx(64));
    }

    @Override
    public void setLoading(boolean loading, boolean errored) {
        // The two flags are independent: the list is hidden only on error, so it stays visible
        // while a later page is loading.
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        leaderboardView.setVisibility(errored ? View.GONE : View.VISIBLE);
    }

    @Override
    public void truncateRows(int index) {
        ((SeriDetailAdapter) leaderboardView.getAdapter()).truncateAt(index);
    }

    @Override
    public void showSeriSummary(final int tier, int rank, String userName, double curSeri, double maxSeri, final int maxWins, final int totalGames, QuestionStage item, boolean isGlobal, final int entryId, final int lives) {
        if (dialogOpen) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Inflated without a parent; the dialog's window sets the final size below.
        final View dialogView = getLayoutInflater().inflate(R.layout.row_user_stats, null);

        builder.setView(dialogView);
        // Non-cancelable so the only way out is the confirm button, which is also what clears
        // dialogOpen and the participant state.
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();

        // Window settings are applied after create and before show: content width, full height,
        // anchored to the top.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.TOP);
        // 0x000000 as an ARGB color has alpha 0, so the window background is fully transparent and
        // only the inflated layout's own backgrounds show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x000000));
        final View rankView = dialogView.findViewById(R.id.fl_rank);
        final View contentHolder = dialogView.findViewById(R.id.ll_content_holder);
        final View questionHolder = dialogView.findViewById(R.id.ll_question_holder);
        final Button confirmButton = (Button) dialogView.findViewById(R.id.btn_confirm);
        final View participantHolder = dialogView.findViewById(R.id.ll_participant_holder);
        participantsView = (RecyclerView) dialogView.findViewById(R.id.rv_participants);
        arrowImage = (ImageView) dialogView.findViewById(R.id.iv_arrow);

        // Nested scrolling is off so the list lays out inside the dialog's own scrolling content
        // instead of scrolling by itself.
        participantsView.setNestedScrollingEnabled(false);
        participantsView.setLayoutManager(new LinearLayoutManager(this));

        // Global summaries have no participant section; the header click still asks the presenter
        // to load participants.
        participantHolder.setVisibility(isGlobal ? View.GONE : View.VISIBLE);
        View.OnClickListener toggle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the presenter for the entry's participants; showRows expands or collapses
                // the list when it is called.
                presenter.loadParticipants(entryId);
            }
        };

        dialogView.findViewById(R.id.rl_header_holder).setOnClickListener(toggle);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialogOpen = false;
                arrowExpanded = false;
                presenter.clearUsers();
                // A null adapter makes the next showRows call create a fresh
                // ParticipantStatsAdapter for the next dialog.
                participantsView.setAdapter(null);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The index staggers start times by 200ms each: the rank badge at 200ms, content
                // at 400ms, question and participants at 600ms, and the button at 800ms, each
                // lasting 400ms.
                bounceIn(rankView, 1);
                bounceIn(contentHolder, 2);
                bounceIn(questionHolder, 3);
                bounceIn(participantHolder, 3);
                bounceIn(confirmButton, 4);
            }
        });

        setRankBadge(rankView, tier, rank);
        fillUserRow(contentHolder, userName, curSeri, maxSeri, maxWins, totalGames, lives);
        fillQuestion(questionHolder, item);
        dialog.show();
        // Set after show so a second call made while this dialog is open returns at the guard
        // above.
        dialogOpen = true;
    }

    /**
     * Animates the participant list open or closed depending on arrowExpanded, then flips the
     * flag; the arrow rotation is applied only once the animation ends.
     */
    private void toggleParticipants(final View target) {
        final Animation slideAnimation;

        // Scales height only, between 0 and 1, around a pivot at the view's top edge; collapsed
        // goes 0 to 1 and expanded goes 1 to 0.
        slideAnimation = new ScaleAnimation(1.0f, 1.0f, arrowExpanded ? 1.0f : 0.0f, arrowExpanded ? 0.0f : 1.0f, 1.0f, 0.0f);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The list is made visible at the start in both directions, because it is
                // INVISIBLE before its first expansion.
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The flag has already been flipped by the time this runs: false means the list
                // just collapsed, so the arrow resets and the list is hidden.
                if (!arrowExpanded) {
                    arrowImage.setRotation(0);
                    target.setVisibility(View.INVISIBLE);
                } else {
                    arrowImage.setRotation(90);
                }
                // Clearing the filled-after animation leaves the list at its real size, with
                // visibility alone deciding what shows.
                target.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        slideAnimation.setDuration(200);
        slideAnimation.setFillAfter(true);
        target.startAnimation(slideAnimation);
        // Flipped right after start rather than at the end, so the end listener and the next
        // showRows read the new state.
        arrowExpanded = !arrowExpanded;
    }

    @Override
    public void showArticleDialog(String url) {
        if (dialogOpen) {
            return;
        }
        // Uses the ThemeDialog style and fills the whole window, unlike the top-anchored summary
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ThemeDialog);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_webview, null);

        builder.setView(dialogView);
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x000000));
        ImageButton closeButton = (ImageButton) dialogView.findViewById(R.id.ib_close);
        final View holderView = dialogView.findViewById(R.id.ll_holder);
        ImageView questionMarkView = (ImageView) dialogView.findViewById(R.id.iv_question_mark);
        WebView webHolder = (WebView) dialogView.findViewById(R.id.wv_draw);
        final View loader = dialogView.findViewById(R.id.loader);

        questionMarkView.setImageResource(R.drawable.ic_info_large);
        // The loader shows until the WebView reports the page finished.
        loader.setVisibility(View.VISIBLE);

        webHolder.setWebChromeClient(new WebChromeClient());
        webHolder.setWebViewClient(new ArticleWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The loader is a final local that is always assigned when the dialog is built;
                // the check only matters if the layout has no view with that id.
                if (loader != null) {
                    loader.setVisibility(View.GONE);
                }
            }
        });
        // JavaScript stays off, so the page renders as static content.
        webHolder.getSettings().setJavaScriptEnabled(false);
        webHolder.loadUrl(url);
        ((GradientDrawable) holderView.getBackground()).setColor(AppHelper.getColor(R.color.white));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only this button clears the flag, because the dialog is non-cancelable.
                dialogOpen = false;
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Slides the content up from two of its own heights below into place when the
                // dialog shows.
                slideIn(holderView);
            }
        });
        dialog.show();
        dialogOpen = true;
    }

    @Override
    public void showRows(ArrayList<GameState> items) {
        // The first call for each dialog creates the adapter and hides the list so the expand
        // animation starts from nothing.
        if (participantsView.getAdapter() == null) {
            participantsView.setVisibility(View.INVISIBLE);
            participantsView.setAdapter(new ParticipantStatsAdapter());
        }

        if (!arrowExpanded) {
            ((ParticipantStatsAdapter) participantsView.getAdapter()).addItems(items);
        } else {
            ((ParticipantStatsAdapter) participantsView.getAdapter()).clear();
        }
        // Always toggles, so an expanded list collapses even though no rows were added.
        toggleParticipants(participantsView);
    }

    @Override
    public void showRanking(String seriName, double currentSeri, double maxSeri, int maxWins, int losses, ArrayList<ResultStats> items) {
        fillSeriSummary(seriName, currentSeri, maxSeri, maxWins, losses);
        // With no items the history list keeps whatever adapter and rows it had before.
        if (items.size() == 0) {
            return;
        }
        RecyclerView historyView = (RecyclerView) findViewById(R.id.rv_history);
        // A new horizontal layout manager and a new adapter are made on each non-empty call,
        // replacing the previous ones.
        historyView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        historyView.setAdapter(new HistoryListAdapter());
        ((HistoryListAdapter) historyView.getAdapter()).setItems(items);
    }

    /**
     * Fades in the five summary values of the sheet, but only while the seri name is still blank,
     * so later calls leave them as they are.
     */
    private void fillSeriSummary(String seriName, double currentSeri, double maxSeri, int maxWins, int losses) {

        TextView seriNameText = (TextView) bottomSheetView.findViewById(R.id.tv_seri_name);
        TextView firstStat = (TextView) bottomSheetView.findViewById(R.id.tv_stats_first);
        TextView secondStat = (TextView) bottomSheetView.findViewById(R.id.tv_stats_sec);
        TextView thirdStat = (TextView) bottomSheetView.findViewById(R.id.tv_stats_third);
        TextView fourthStat = (TextView) bottomSheetView.findViewById(R.id.tv_stats_fourth);

        // Only filled while the seri name is still blank (it is cleared when the type switch changes)
        if (!AppHelper.isNotEmpty(seriNameText.getText().toString())) {
            // Each value fades on its own, so the five text views animate separately rather than
            // as one block.
            setTextWithFade(fourthStat, String.valueOf(losses));
            setTextWithFade(thirdStat, String.valueOf(maxWins));
            setTextWithFade(secondStat, AppHelper.formatDecimal("#.#", maxSeri));
            setTextWithFade(seriNameText, seriName);
            setTextWithFade(firstStat, AppHelper.formatDecimal("#.#", currentSeri));
        }
    }

    /**
     * The new text is applied from the runnable given to FadeAnimator, not right away, so the view
     * keeps its old text until FadeAnimator runs it.
     */
    private void setTextWithFade(final TextView view, final String newText) {
        FadeAnimator.startFade(view, true, new Runnable() {
            @Override
            public void run() {
                view.setText(newText);
            }
        }, null);
    }

    /**
     * Colors the rank badge by tier in the same 1 to 11 mapping as showPlayer, with every other
     * value using the twelfth color, then writes "#" and the rank.
     */
    private void setRankBadge(View rankHolder, int tier, int rank) {
        switch (tier) {
            case 1:
                ((GradientDrawable) rankHolder.getBackground()).setColor(AppHelper.getColor(R.color.firstTier));
                break;
            case 2:
                ((GradientDrawable) rankHolder.getBackground()).setColor(AppHelper.getColor(R.color.secTier));
                break;
            case 3:
                ((GradientDrawable) rankHolder.getBackground()).setColor(AppHelper.getColor(R.color.thirdTier));
                break;
            case 4:
                ((GradientDrawable) rankHolder.getBackground()).setColor(AppHelper.getColor(R.color.fourthTier));
                break;
            case 5:
                ((GradientDrawable) rankHolder.getBackground()).setColor(AppHelper.getColor(R.color.fifthTier));
                break;
            case 6:
                ((GradientDrawable) rankHolder.getBackground()).setColor(AppHelper.getColor(R.color.sixthTier));
                break;
            case 7:
                ((GradientDrawable) rankHolder.getBackground()).setColor(AppHelper.getColor(R.color.seventhTier));
                break;
            case 8:
                ((GradientDrawable) rankHolder.getBackground()).setColor(AppHelper.getColor(R.color.eighthTier));
                break;
            case 9:
                ((GradientDrawable) rankHolder.getBackground()).setColor(AppHelper.getColor(R.color.ninthTier));
                break;
            case 10:
                ((GradientDrawable) rankHolder.getBackground()).setColor(AppHelper.getColor(R.color.tenthTier));
                break;
            case 11:
                ((GradientDrawable) rankHolder.getBackground()).setColor(AppHelper.getColor(R.color.eleventhTier));
                break;
            default:
                ((GradientDrawable) rankHolder.getBackground()).setColor(AppHelper.getColor(R.color.twelfthTier));
                break;
        }
        ((TextView) rankHolder.findViewById(R.id.tv_user_rank)).setText("#" + rank);
    }

    /**
     * Fills the summary's user row; losses are derived as total minus correct, and a negative
     * lives count hides the lives block.
     */
    private void fillUserRow(View wrapper, String userName, double current, double max, int correct, int total, int lives) {
        TextView nameText = (TextView) wrapper.findViewById(R.id.tv_username);
        TextView currentSeriText = (TextView) wrapper.findViewById(R.id.tv_user_current_seri);
        TextView maxSeriText = (TextView) wrapper.findViewById(R.id.tv_user_max_seri);
        TextView winText = (TextView) wrapper.findViewById(R.id.tv_user_max_wins);
        TextView lossText = (TextView) wrapper.findViewById(R.id.tv_user_loses);
        TextView livesText = (TextView) wrapper.findViewById(R.id.tv_user_lives);
        TextView livesLabel = (TextView) wrapper.findViewById(R.id.tv_user_lives_label);

        // Drops the last character of the label; the dialog layout is inflated again for every
        // summary, so this trims the freshly inflated label only once per dialog.
        livesLabel.setText(livesLabel.getText().toString().substring(0, livesLabel.getText().toString().length() - 1));
        livesText.setText(String.valueOf(lives));
        nameText.setText(userName);
        currentSeriText.setText(AppHelper.formatDecimal("#.#", current));
        maxSeriText.setText(AppHelper.formatDecimal("#.#", max));
        winText.setText("" + correct);
        // For total 10 and correct 7 this shows 3.
        lossText.setText("" + (total - correct));
        // 0 lives still shows the block; only values below 0 hide it.
        wrapper.findViewById(R.id.ll_lives_holder).setVisibility(lives < 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the question and its first two answers, marking the user's pick only when the question
     * is closed; a null item hides the whole section.
     */
    private void fillQuestion(View wrapper, QuestionStage item) {
        if (item == null) {
            wrapper.setVisibility(View.GONE);
            return;
        }
        TextView questionText = (TextView) wrapper.findViewById(R.id.tv_question);
        TextView firstText = (TextView) wrapper.findViewById(R.id.tv_answer_one);
        TextView secondText = (TextView) wrapper.findViewById(R.id.tv_answer_two);
        TextView yearText = (TextView) wrapper.findViewById(R.id.tv_event_name);
        FrameLayout firstHolder = (FrameLayout) wrapper.findViewById(R.id.fl_answer_one);
        FrameLayout secondHolder = (FrameLayout) wrapper.findViewById(R.id.fl_answer_two);

        questionText.setText(item.getTitle());
        // Uses an empty string when the event name is empty, so an old value never stays visible.
        yearText.setText(AppHelper.isNotEmpty(item.getQuestion().getEventName()) ? item.getQuestion().getEventName() : "");
        if (!item.isOpen()) {
            // Only indexes 0 and 1 select anything; any other response index leaves both answers
            // unselected.
            firstText.setSelected(item.getUserResponseIndex() == 0);
            secondText.setSelected(item.getUserResponseIndex() == 1);
            firstHolder.setSelected(item.getUserResponseIndex() == 0);
            secondHolder.setSelected(item.getUserResponseIndex() == 1);
        } else {
            firstText.setSelected(false);
            secondText.setSelected(false);
            firstHolder.setSelected(false);
            secondHolder.setSelected(false);
        }

        // Only the first two answers are shown, so the answer list needs at least two entries.
        firstText.setText(item.getQuestion().getAnswers().get(0).getTitle());
        secondText.setText(item.getQuestion().getAnswers().get(1).getTitle());
    }

    private void bounceIn(View animationTarget, int index) {
        // Scales both axes from 0 to full size around the view's center.
        ScaleAnimation bounceIn = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        bounceIn.setDuration(400);
        // Index 1 starts after 200ms and index 4 after 800ms; with a 400ms duration the last view
        // settles at 1200ms.
        bounceIn.setStartOffset(200 * index);
        bounceIn.setInterpolator(new BounceInterpolator());
        // Fill-after keeps the full-size end state, so the view does not snap back when the
        // animation ends.
        bounceIn.setFillAfter(true);
        animationTarget.startAnimation(bounceIn);
    }

    private void slideIn(View animationTarget) {
        // Only the Y axis moves: from twice the view's own height below to its place, over 400ms.
        TranslateAnimation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 2.0f, Animation.RELATIVE_TO_SELF, 0.0f);

        slideIn.setDuration(400);
        slideIn.setFillAfter(true);
        animationTarget.startAnimation(slideIn);
    }

}
