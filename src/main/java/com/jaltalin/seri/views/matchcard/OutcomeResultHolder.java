/*
 * Turns an EligibleStage into an outcome row: the stage index chooses an icon, a text, whether the
 * cannon image shows, and the content padding. Outcomes 2 and 5 also read the stage's eligible
 * question. When it is present, an offer amount is added to the text, the cannon shows and the
 * bottom padding grows. A tap anywhere on the row calls submitEligibleAnswer on the SeriPresenter,
 * whatever outcome is shown.
 */
package com.jaltalin.seri.views.matchcard;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.seri.models.items.EligibleStage;
import com.jaltalin.seri.models.items.StageBase;
import com.jaltalin.seri.presenters.SeriPresenter;
import com.jaltalin.seri.views.holders.history.HistoryHolder;

import java.util.Locale;

/**
 * History row showing a bet outcome. Tapping anywhere on the row asks the callback to restore.
 */
public class OutcomeResultHolder extends HistoryHolder {
    /**
     * Kept from bind because showOutcome reads its eligible question for outcomes 2 and 5.
     */
    private EligibleStage outcomeItem;
    private LinearLayout contentLayout;
    private ImageView outcomeImageView;
    private TextView outcomeTextView;
    private ImageView cannonImageView;
    private SeriPresenter callback;

    public OutcomeResultHolder(View view, SeriPresenter callback) {
        super(view);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_content_holder);
        outcomeImageView = (ImageView) view.findViewById(R.id.iv_outcome);
        outcomeTextView = (TextView) view.findViewById(R.id.tv_outcome);
        cannonImageView = (ImageView) view.findViewById(R.id.iv_cannon);
        this.callback = callback;
        // The whole row is the click target; the listener is set once and does not depend on the
        // bound item.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OutcomeResultHolder.this.callback.submitEligibleAnswer();
            }
        });
    }

    @Override
    public void bind(StageBase item) {
        super.bind(item);
        // The cast means only EligibleStage items may be bound here.
        outcomeItem = (EligibleStage) item;
        showOutcome(outcomeItem.getIndex());
    }

    /**
     * Outcomes 0 to 5 each set icon, text, cannon visibility and padding. Any other value leaves
     * the views as the previous bind left them.
     */
    private void showOutcome(int outcome) {
        switch (outcome) {
            case 0:
                outcomeImageView.setImageResource(R.drawable.ic_no_stats_chronometer);
                outcomeTextView.setText(R.string.seri___outcome_none);
                cannonImageView.setVisibility(View.GONE);
                setUniformPadding(8);
                break;
            case 1:
                outcomeImageView.setImageResource(R.drawable.ic_medal_right);
                outcomeTextView.setText(R.string.seri___outcome_win);
                cannonImageView.setVisibility(View.GONE);
                setUniformPadding(8);
                break;
            case 2:
                outcomeImageView.setImageResource(R.drawable.ic_sad);
                // The lose text gets either the keep-playing string or the restore string filled
                // with the offer amount.
                outcomeTextView.setText(AppHelper.getString(R.string.seri___outcome_lose)
                        .concat(outcomeItem.getEligibleQuestion() == null ? AppHelper.getString(R.string.seri___outcome_keep_playing)
                        : String.format(AppHelper.getString(R.string.seri___outcome_restore),
                        AppHelper.formatNumber(outcomeItem.getEligibleQuestion().getLs(), 0, 0, Locale.getDefault()))));
                // The cannon shows only when there is a restore offer.
                cannonImageView.setVisibility(outcomeItem.getEligibleQuestion() == null ? View.GONE : View.VISIBLE);
                // With an offer the bottom padding grows to 16dp to fit the cannon. Otherwise all
                // sides are 8dp.
                setContentPadding(8, outcomeItem.getEligibleQuestion() == null ? 8 : 16);
                break;
            case 3:
                // Cases 0, 1, 3 and 4 always hide the cannon and use 8dp on every side, so only
                // cases 2 and 5 depend on the eligible question.
                outcomeImageView.setImageResource(R.drawable.ic_cannon_badge);
                outcomeTextView.setText(R.string.seri___outcome_life);
                setUniformPadding(8);
                cannonImageView.setVisibility(View.GONE);
                break;
            case 4:
                outcomeImageView.setImageResource(R.drawable.ic_wrong);
                outcomeTextView.setText(R.string.seri___outcome_void);
                cannonImageView.setVisibility(View.GONE);
                setUniformPadding(8);
                break;
            case 5:
                outcomeImageView.setImageResource(R.drawable.ic_clock_settle);
                // With no restore offer the pending text gets nothing appended.
                outcomeTextView.setText(AppHelper.getString(R.string.seri___outcome_pending)
                        .concat(outcomeItem.getEligibleQuestion() == null ? ""
                        : String.format(AppHelper.getString(R.string.seri___outcome_restore),
                        AppHelper.formatNumber(outcomeItem.getEligibleQuestion().getLs(), 0, 0, Locale.getDefault()))));
                // Same rule as outcome 2: with an offer the content gets 8dp on left, top and
                // right and 16dp at the bottom; without one it gets 8dp all round.
                setContentPadding(8, outcomeItem.getEligibleQuestion() == null ? 8 : 16);
                cannonImageView.setVisibility(outcomeItem.getEligibleQuestion() == null ? View.GONE : View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Used by every branch without an offer; setUniformPadding(8) gives 8dp on all four sides.
     */
    private void setUniformPadding(int padding) {
        setContentPadding(padding, padding);
    }

    /**
     * Values are in dp and converted to pixels. The first value covers left, top and right.
     */
    private void setContentPadding(int padding, int bottomPadding) {
        // setPadding replaces all four sides, so any padding the layout declared is overwritten
        // whenever a case from 0 to 5 is bound.
        contentLayout.setPadding(AppHelper.dpToPx(padding), AppHelper.dpToPx(padding), AppHelper.dpToPx(padding),
                AppHelper.dpToPx(bottomPadding));
    }
}
