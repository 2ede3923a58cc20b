/*
 * Binds a prize row that shows either a winners heading or a streak count with its target, built
 * as one styled Spannable in a single TextView. The constructor finds the text view and keeps the
 * presenter. bind first lets the tier base store the rank, then casts the item to BigPrizeItem and
 * picks the branch by isStreak().
 */
package com.jaltalin.seri.views.holders.rows;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.seri.models.session.state.BigPrizeItem;
import com.jaltalin.seri.models.session.state.StateBase;
import com.jaltalin.seri.presenters.LeaderboardPresenter;
import com.jaltalin.seri.views.listeners.BindListener;

public class StreakRowHolder extends TieredRowHolder implements BindListener {

    /**
     * The streak instance.
     */
    private BigPrizeItem streak;

    /**
     * The target text.
     */
    private TextView targetText;

    private LeaderboardPresenter listener;

    /**
     * Instantiates a new streak row holder.
     *
     * @param view           the view.
     * @param boardPresenter the board presenter.
     */
    public StreakRowHolder(View view, LeaderboardPresenter boardPresenter) {
        super(view);
        listener = boardPresenter;
        targetText = view.findViewById(R.id.tv_target);
        // Setting a click listener makes the row clickable, so taps on it are handled here, and
        // the handler itself does nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void bind(StateBase item) {
        super.bind(item);

        streak = (BigPrizeItem) item;
        // Without a streak, the whole winners label takes the extra bold style at 1.2 times size.
        if (!streak.isStreak()) {
            String label = AppHelper.getString(R.string.seri___winners);
            Spannable template = new SpannableString(label);
            template.setSpan(new TextAppearanceSpan(itemView.getContext(), R.style.extra_bold_alegrya), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            template.setSpan(new RelativeSizeSpan(1.2f), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            targetText.setText(template);
        } else {
            // The label ends with ": ". Spans split at label.length(): [0, n) styles the label and
            // [n, n + target.length()) styles the target.
            String label = AppHelper.getString(R.string.seri___streak) + " " + streak.getStreakCount() + ": ";
            // With a getStreakCount() of 5, the label is the streak string plus " 5: ", and the
            // target spans start right after that trailing space.
            String target = streak.getTargetPrefix() + streak.getTargetSuffix();
            Spannable template = new SpannableString(label + target);
            template.setSpan(new TextAppearanceSpan(itemView.getContext(), R.style.bold_alegrya), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            template.setSpan(new TextAppearanceSpan(itemView.getContext(), R.style.bold_italic_alegrya), label.length(), (label + target).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // RelativeSizeSpan(1f) leaves the label at normal size, so only the target is enlarged
            // to 1.2 times.
            template.setSpan(new RelativeSizeSpan(1f), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            template.setSpan(new RelativeSizeSpan(1.2f), label.length(), (label + target).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            targetText.setText(template);
        }
    }
}
