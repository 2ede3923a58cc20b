/*
 * Shows the front face of a seri card on the home pager. The seri comes either from the
 * HomeActivity presenter's pages, looked up by id, or from SeriContainerFragment through bindSeri.
 * It is drawn as a picture, name, dates, stats, a streak prize line, and a countdown with a
 * progress bar. The countdown compares the active-from and active-to times with today's calendar
 * day. Before the start it counts days to the start, once started it counts days to the end, and
 * after the end it shows a lock. bindSeri works only once the view exists, and it redoes every
 * text, visibility and click target each time it runs. Clicks on the card and on the stats call
 * back to the presenter to open the seri or its leaderboard.
 */
package com.jaltalin.seri.views.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.seri.models.dialogs.CustomTypefaceSpan;
import com.jaltalin.seri.models.dtos.SeriDto;
import com.jaltalin.seri.models.seri.SeriState;
import com.jaltalin.seri.presenters.PagerListener;
import com.jaltalin.seri.views.activities.HomeActivity;
import com.squareup.picasso.Picasso;

import java.util.Calendar;

public class SeriFrontFragment
        extends Fragment {

    // Fields
    private boolean isFinished;

    /**
     * Starts as the argument id and is replaced by the id of each bound seri, so clicks use the
     * latest one.
     */
    private int seriId;
    /**
     * Set only by bindSeri. The card click reads it.
     */
    private SeriState seri;
    /**
     * The host's presenter, cast to PagerListener. It is null when getPresenter returns null, and
     * then onViewCreated binds nothing.
     */
    private PagerListener homeCallback;

    // Lifecycle Methods
    public static SeriFrontFragment newInstance(int seriId) {
        SeriFrontFragment fragment = new SeriFrontFragment();
        Bundle args = new Bundle();
        args.putInt("seriId", seriId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            seriId = getArguments().getInt("seriId");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        HomeActivity activity = (HomeActivity) context;
        homeCallback = (PagerListener) activity.getPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View returnView = inflater.inflate(R.layout.row_seri_front, container, false);
        // The whole card opens the seri. Its dates go out in short-month form, d MMM yyyy, unlike
        // the full-month dates drawn on the card. isFinished is the value from the last bind.
        final View root = returnView.findViewById(R.id.cv_play);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                homeCallback.openSeri(seriId,
                        seri.getSeri().getName(),
                        AppHelper.formatDate(seri.getSeri().getActiveFrom(), "d MMM yyyy"),
                        AppHelper.formatDate(seri.getSeri().getActiveTo(), "d MMM yyyy"),
                        seri.getSeri().getLifes(),
                        isFinished,
                        seri.hasWins());
            }
        });
        return returnView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds from the presenter's pages only after the view exists, because bindSeri does
        // nothing without a view. A card restored before Home has its presenter binds nothing: the
        // host is closing (see SeriContainerFragment.onCreate).
        if (homeCallback == null) return;
        // If the lookup gives null, bindSeri ignores it.
        SeriState seriState = homeCallback.getSeriById().get(seriId);
        bindSeri(seriState);
    }

    public void bindSeri(final SeriState seri) {
        if (getView() != null && seri != null) {
            View content = getView();

            // The field and the id are updated first, so the helpers below, which read this.seri,
            // see the new seri.
            this.seri = seri;
            seriId = this.seri.getSeri().getId();

            //Assign views for better readability
            ImageView seriPicture = (ImageView) content.findViewById(R.id.iv_seri_card);
            TextView seriName = (TextView) content.findViewById(R.id.tv_seri_name);
            TextView statsPlayers = (TextView) content.findViewById(R.id.tv_stats_first);
            TextView statsSeri = (TextView) content.findViewById(R.id.tv_stats_sec);
            TextView statsStreak = (TextView) content.findViewById(R.id.tv_stats_third);
            TextView statsPrizes = (TextView) content.findViewById(R.id.tv_stats_fourth);

            // Values are 14 sp and subtitles 9 sp (see styleStatsSubtitles). Both are set in code
            // on every bind.
            statsPlayers.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            statsSeri.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            statsStreak.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            statsPrizes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            final View bigPrizeHolder = content.findViewById(R.id.cv_big_prize_holder);
            final TextView bigPrizeText = (TextView) content.findViewById(R.id.tv_seri_big_prize);
            final View statsLayout = content.findViewById(R.id.ll_seri_stats);

            // Open the leaderboard on stats click
            statsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the seri passed to this bind, which the listener captures. Each bind
                    // installs a new listener, so it always follows the latest seri.
                    homeCallback.openLeaderboard(seri.getSeri().getId(),
                            seri.getSeri().getName(),
                            seri.getStats().getUserCount(),
                            seri.getStats().getGroupsCount(),
                            isFinished,
                            seri.getSeri().getLifes());
                }
            });

            final ProgressBar progress = (ProgressBar) content.findViewById(R.id.pb_remaining_time);

            // Load seri picture
            Picasso.with(getActivity())
                    .load(this.seri.getSeri().getImageUrl())
                    .into(seriPicture);

            // Without stats, the stat values and subtitles keep whatever text they had, and the
            // prize line is hidden.
            if (this.seri.getStats() != null) {
                // Visualize the static stats
                statsPlayers.setText(Integer.toString(this.seri.getStats().getUserCount()));
                statsPlayers.setTextColor(Color.BLACK);
                // Max wins appear only when the seri has wins prizes; otherwise a dash is shown.
                statsStreak.setText(this.seri.hasWins()
                        ? Integer.toString(this.seri.getStats().getMaxWins()) : "-");
                statsStreak.setTextColor(Color.BLACK);
                statsSeri.setText(Integer.toString(this.seri.getStats().getMaxSeri()));
                statsSeri.setTextColor(Color.BLACK);
                statsPrizes.setText(this.seri.getFooter());
                statsPrizes.setTextColor(Color.BLACK);
                styleStatsSubtitles(content);

                if (AppHelper.isNotEmpty(this.seri.getSubtitle())) {
                    bigPrizeHolder.setVisibility(View.VISIBLE);
                    // Reads as "<streak label> <target score>: <subtitle><label>". The prefix and
                    // value are styled separately in buildStreakText.
                    bigPrizeText.setText(buildStreakText(AppHelper.getString(R.string.seri___streak) + " " +
                            this.seri.getTargetScore() + ": ", this.seri.getSubtitle() + this.seri.getLabel()));
                } else {
                    bigPrizeHolder.setVisibility(View.GONE);
                }
            } else {
                bigPrizeHolder.setVisibility(View.GONE);
            }

            // Dates use full month names, d MMMM yyyy, joined as "from - to".
            TextView seriDate = (TextView) content.findViewById(R.id.tv_seri_duration);
            String from = AppHelper.formatDate(this.seri.getSeri().getActiveFrom(),
                    "d MMMM yyyy");
            String to = AppHelper.formatDate(this.seri.getSeri().getActiveTo(),
                    "d MMMM yyyy");
            seriDate.setText(String.format("%s - %s", from, to));
            String name = this.seri.getSeri().getName();
            seriName.setText(name);
            // Styling for startsIn Text
            final TextView startsIn = (TextView) content.findViewById(R.id.tv_days_remaining);
            final TextView startsTitle = (TextView) content.findViewById(R.id.tv_days_remaining_title);
            final ImageView lockedImageView = (ImageView) content.findViewById(R.id.iv_lock);

            // Both counts are calendar-day differences from today, and -1 means the date has
            // passed. For a seri from 10 June to 20 June viewed on 5 June, start is 5 and end is
            // 15, so the card counts 5 days to the start. Viewed on 12 June, start is -1 and end
            // is 8, so it counts down to the end.
            final int daysUntilStart = daysUntilStart(this.seri.getSeri().getActiveFrom());
            int daysUntilEnd = daysUntilEnd(this.seri.getSeri().getActiveTo());

            // The seri counts as ended when its end time is already past, or when it is the last
            // calendar day and the seri is no longer active.
            if (daysUntilEnd < 0) {
                // Seri has ended
                showSeriEnded(lockedImageView, progress, startsIn, startsTitle,
                        statsLayout, content.findViewById(R.id.ll_no_start));
                isFinished = true;
            } else {
                // Seri has started or yet to start
                updateDaysRemaining(daysUntilStart > 0 ? daysUntilStart : daysUntilEnd,
                        daysUntilStart <= 0, startsIn, startsTitle, progress, statsLayout,
                        content.findViewById(R.id.ll_no_start));
                isFinished = false;
            }
        }
    }

    private SpannableString buildStreakText(String prefix, String value) {
        // The prefix uses the bold family and the value the black italic family, each created with
        // NORMAL style. The prefix is scaled to 0.8 of the text size and the value to 1.2.
        Typeface tf = ResourcesCompat.getFont(getContext(), R.font.alegreya_sans_bold);
        Typeface defaultTf = Typeface.create(tf, Typeface.NORMAL);
        Typeface tfb = ResourcesCompat.getFont(getContext(), R.font.alegreya_sans_black_italic);
        Typeface defaultTfb = Typeface.create(tfb, Typeface.NORMAL);

        SpannableString spannableString = new SpannableString(prefix + value);
        // The spans split at prefix.length. With a 10-character prefix, characters 0 to 10 get the
        // prefix style and 10 to the end get the value style.
        spannableString.setSpan(new CustomTypefaceSpan("", defaultTf), 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(0.8f), 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new CustomTypefaceSpan("", defaultTfb), prefix.length(), (prefix + value).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(1.2f), prefix.length(), (prefix + value).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private void styleStatsSubtitles(View content) {
        TextView subtitleFirst = (TextView) content.findViewById(R.id.tv_stats_first_subtitle);
        subtitleFirst.setTextColor(Color.BLACK);
        TextView subtitleSec = (TextView) content.findViewById(R.id.tv_stats_sec_subtitle);
        subtitleSec.setTextColor(Color.BLACK);
        TextView subtitleThird = (TextView) content.findViewById(R.id.tv_stats_third_subtitle);
        subtitleThird.setTextColor(Color.BLACK);
        TextView subtitleFourth = (TextView) content.findViewById(R.id.tv_stats_fourth_subtitle);
        subtitleFourth.setTextColor(Color.BLACK);

        subtitleFirst.setText(String.format(AppHelper.getString(R.string.seri___seri_players_home),
                AppHelper.getString(R.string.application_name)));
        subtitleSec.setText(AppHelper.getString(R.string.seri___max_seri_home));
        subtitleThird.setText(AppHelper.getString(R.string.seri___max_wins_home));
        subtitleFourth.setText(AppHelper.getString(R.string.seri___top_prize_home));

        subtitleFirst.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        subtitleSec.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        subtitleThird.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        subtitleFourth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
    }

    private void updateDaysRemaining(int remainingDays, boolean isStart,
                                     TextView startsIn, TextView startsTitle,
                                     ProgressBar progress, View statsLayout,
                                     View heartsText) {
        // On screens with density 1.0 or less, the number, title and progress are left untouched,
        // and only the visibility of the stats and the no-start view is set.
        if (AppHelper.getResources().getDisplayMetrics().density > 1.0F) {
            if (allNotNull(startsIn, startsTitle, progress)) {
                if (isStart) {
                    // Once the seri has started, the count includes today: 3 days to the end shows
                    // 4, and the last day, 0, shows 1. Before the start, the raw count shows.
                    startsIn.setText((remainingDays + 1) + "");
                } else {
                    startsIn.setText(remainingDays + "");
                }
                // The plural form is chosen from the same number that is shown, followed by the
                // to-end or to-start label.
                startsTitle.setText(AppHelper.getQuantityString(R.plurals.days_remaining,
                        isStart ? remainingDays + 1 : remainingDays) + " " +
                        (isStart ? AppHelper.getString(R.string.seri___to_end) :
                                AppHelper.getString(R.string.seri___to_start)));
                updateProgress(progress, remainingDays, isStart);
            }
        }
        toggleStatsVisibility(isStart, statsLayout, heartsText);
    }

    /**
     * Stats show only for a started seri that has stats with at least one player. ll_no_start
     * shows before the start, or when stats report zero players. A started seri with no stats
     * hides both views.
     */
    private void toggleStatsVisibility(boolean hasStarted, View statsLayout, View heartsText) {
        //Control stats visibility
        statsLayout.setVisibility(hasStarted && seri.getStats() != null && seri.getStats().getUserCount() > 0 ?
                View.VISIBLE : View.GONE);
        heartsText.setVisibility(!hasStarted || (seri.getStats() != null && seri.getStats().getUserCount() == 0) ?
                View.VISIBLE : View.GONE);
    }

    private void showSeriEnded(View lockedImageView, View progress, View startsIn, TextView startsTitle,
                               View statsLayout, View heartsText) {
        // An ended card swaps the countdown for the lock icon and the end title, again only on
        // density above 1.0.
        if (AppHelper.getResources().getDisplayMetrics().density > 1.0F) {
            lockedImageView.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            startsIn.setVisibility(View.GONE);
            startsTitle.setText(R.string.seri___end);
        }
        // An ended seri is treated as started here, so its stats show when it has players.
        toggleStatsVisibility(true, statsLayout, heartsText);
    }

    private int daysUntilStart(long from) {
        Calendar now = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();

        startDate.setTimeInMillis(from);
        // A start already past returns -1, which bindSeri reads as started.
        if (startDate.compareTo(now) < 0) {
            return -1;
        }

        // Counts calendar days, not 24-hour spans: a start tomorrow at 00:30, viewed today at
        // 23:00, gives 1.
        int days = startDate.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR);
        // A date in the next year counts on from the end of this one, as in daysBetween.
        if (startDate.get(Calendar.YEAR) > now.get(Calendar.YEAR)) days += now.getActualMaximum(Calendar.DAY_OF_YEAR);
        // A value of 0 means the start is later today. An inactive seri returns 1 so it still
        // reads as upcoming, while an active one keeps 0 and reads as started.
        if (days == 0) {
            // same day, but not active yet
            if (!seri.getSeri().isActive()) {
                return 1;
            }
        }
        return days;
    }

    private int daysUntilEnd(long until) {
        Calendar now = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();

        endDate.setTimeInMillis(until);
        // An end already past returns -1, which bindSeri reads as ended.
        if (endDate.compareTo(now) < 0) {
            return -1;
        }

        int days = endDate.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR);
        // A date in the next year counts on from the end of this one, as in daysBetween.
        if (endDate.get(Calendar.YEAR) > now.get(Calendar.YEAR)) days += now.getActualMaximum(Calendar.DAY_OF_YEAR);
        // On the last day, an inactive seri returns -1 and shows as ended. An active one returns 0
        // and shows 1 day left.
        if (days == 0) {
            // last day, but no longer active
            if (!seri.getSeri().isActive()) {
                return -1;
            }
        }
        return days;
    }

    /**
     * Counts days between two dates by day of year, ignoring the time of day. Across a year
     * change, it adds the days left in the start year to the end date's day of year. For example,
     * 30 December to 2 January in a 365-day year gives 365 - 364 + 2 = 3.
     */
    private int daysBetween(long from, long to) {
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();

        startDate.setTimeInMillis(from);
        endDate.setTimeInMillis(to);

        if (startDate.get(Calendar.YEAR) == endDate.get(Calendar.YEAR)) {
            return endDate.get(Calendar.DAY_OF_YEAR) - startDate.get(Calendar.DAY_OF_YEAR);
        } else {
            // Range spans a year change
            return startDate.getActualMaximum(Calendar.DAY_OF_YEAR) - startDate.get(Calendar.DAY_OF_YEAR)
                    + endDate.get(Calendar.DAY_OF_YEAR);
        }
    }

    private void updateProgress(ProgressBar progress, int remainingDays, boolean isStart) {
        // This local variable shadows the field and holds the bound seri's DTO.
        SeriDto seri = this.seri.getSeri();
        // Once started, the bar's max is the seri's length in days counted inclusively, and
        // progress is the days left plus one, so the bar empties toward the end. For 1 March to 31
        // March the max is 31, and with 9 days left progress is 10. Before the start the max is
        // fixed at 30, so 4 days to the start gives 5 of 30.
        int total = isStart ? daysBetween(seri.getActiveFrom(), seri.getActiveTo()) + 1 : 30;
        progress.setMax(total);
        progress.setProgress(remainingDays + 1);
    }

    private boolean allNotNull(View one, View two, View three) {
        return one != null && two != null && three != null;
    }
}
