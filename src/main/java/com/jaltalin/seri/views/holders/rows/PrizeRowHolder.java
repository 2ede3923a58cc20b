/*
 * Fills a row with one tappable text view per prize entry of a ListState, each with a background
 * for its tier, and sends taps to a LeaderboardPresenter. The constructor wires the info button to
 * open the tiebreaker article. Bind lets TieredRowHolder bind first, then sets the info button,
 * hides the row when there is no entry list, and inflates prize views only while the container is
 * still empty. Tapping a prize view passes its shown text and range bounds to the presenter.
 */
package com.jaltalin.seri.views.holders.rows;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.seri.models.session.state.ChoiceEntry;
import com.jaltalin.seri.models.session.state.ListState;
import com.jaltalin.seri.models.session.state.StateBase;
import com.jaltalin.seri.presenters.LeaderboardPresenter;
import com.jaltalin.seri.views.listeners.BindListener;

/**
 * Shows a row of prize tiers for a ListState. Rows are built once per holder and kept on later
 * binds.
 */
public class PrizeRowHolder extends TieredRowHolder implements BindListener {
    private ListState prizesItem;
    private LeaderboardPresenter callback;
    /**
     * Receives one inflated row_prize view per entry, in entry order.
     */
    private LinearLayout prizesLayout;
    private ImageButton infoButton;

    public PrizeRowHolder(View view, LeaderboardPresenter callback) {
        super(view);
        this.callback = callback;
        prizesLayout = (LinearLayout) view.findViewById(R.id.ll_holder);
        infoButton = (ImageButton) view.findViewById(R.id.ib_info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrizeRowHolder.this.callback.openTiebreakerArticle();
            }
        });
    }

    /**
     * Captures the shown text and the entry, so a tap reports the same string the view displays
     * together with that entry's range bounds.
     */
    private void setPrizeClickListener(View view, final String text, final ChoiceEntry prize) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                PrizeRowHolder.this.callback.showPrizeRange(text, prize.getRangeFrom(), prize.getRangeTo());
            }
        });
    }

    @Override
    public void bind(StateBase item) {
        super.bind(item);
        prizesItem = (ListState) item;
        // Set before the entry check, so the button follows the expanded flag even when the row
        // ends up hidden.
        infoButton.setVisibility(prizesItem.isExpanded() ? View.VISIBLE : View.GONE);
        // A null entry list hides the whole row; an empty list keeps it visible with no prize
        // views.
        if (prizesItem.getEntries() == null) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        // The prize rows are inflated only once per holder
        if (prizesLayout.getChildCount() > 0) {
            return;
        }
        for (int i = 0; i < prizesItem.getEntries().size(); i++) {
            ChoiceEntry prize = prizesItem.getEntries().get(i);
            // Inflating with attach set to true appends the new view to prizesLayout, so index i
            // finds it only because the layout was empty when the loop began.
            LayoutInflater.from(itemView.getContext()).inflate(R.layout.row_prize, prizesLayout, true);
            TextView prizeTextView = (TextView) prizesLayout.getChildAt(i);
            // Prize type 3 adds the full-bet string after the label; for example, amount 50 with
            // label L gives the formatted 50, a space, L, a space and that string.
            String text = AppHelper.formatInt(prize.getAmount()) + (prize.getPrizeTypeId() != 3
                    ? " " + prize.getLabel()
                    : " " + prize.getLabel() + " " + AppHelper.getString(R.string.seri___full_bet));
            prizeTextView.setText(text);
            setPrizeClickListener(prizeTextView, text, prize);
            // Tiers count from 1, so the first entry gets the first-tier shape.
            setTierBackground(i + 1, prizeTextView);
        }
    }

    private void setTierBackground(int tier, View view) {
        // Tiers 1 to 11 each get their own shape; tier 12 and every higher tier share the twelfth.
        switch (tier) {
            case 1:
                view.setBackground(AppHelper.getDrawable(R.drawable.shape_tier_first));
                break;
            case 2:
                view.setBackground(AppHelper.getDrawable(R.drawable.shape_tier_sec));
                break;
            case 3:
                view.setBackground(AppHelper.getDrawable(R.drawable.shape_tier_third));
                break;
            case 4:
                view.setBackground(AppHelper.getDrawable(R.drawable.shape_tier_fourth));
                break;
            case 5:
                view.setBackground(AppHelper.getDrawable(R.drawable.shape_tier_fifth));
                break;
            case 6:
                view.setBackground(AppHelper.getDrawable(R.drawable.shape_tier_sixth));
                break;
            case 7:
                view.setBackground(AppHelper.getDrawable(R.drawable.shape_tier_seventh));
                break;
            case 8:
                view.setBackground(AppHelper.getDrawable(R.drawable.shape_tier_eighth));
                break;
            case 9:
                view.setBackground(AppHelper.getDrawable(R.drawable.shape_tier_ninth));
                break;
            case 10:
                view.setBackground(AppHelper.getDrawable(R.drawable.shape_tier_tenth));
                break;
            case 11:
                view.setBackground(AppHelper.getDrawable(R.drawable.shape_tier_eleventh));
                break;
            default:
                view.setBackground(AppHelper.getDrawable(R.drawable.shape_tier_twelfth));
                break;
        }
    }
}
