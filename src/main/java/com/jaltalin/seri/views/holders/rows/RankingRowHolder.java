/*
 * Binds a DetailState into a leaderboard row: the rank goes on a badge coloured by tier, getLabel
 * and getName fill the two texts, and a tap on the info icon is forwarded to the
 * LeaderboardPresenter. The constructor looks up every view once and wires the clicks, so bind
 * only sets text, visibility and colours. Every item passed to bind must be a DetailState, or the
 * cast throws.
 */
package com.jaltalin.seri.views.holders.rows;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.seri.models.session.state.DetailState;
import com.jaltalin.seri.models.session.state.StateBase;
import com.jaltalin.seri.presenters.LeaderboardPresenter;
import com.jaltalin.seri.views.listeners.BindListener;

/**
 * Shows one leaderboard rank: position, username, prize and an optional info icon.
 */
public class RankingRowHolder extends TieredRowHolder implements BindListener {
    /**
     * Kept from construction, so every later bind of this holder reports info taps to the same
     * presenter.
     */
    private LeaderboardPresenter callback;
    private TextView rankTextView;
    private TextView usernameTextView;
    private TextView prizeTextView;
    private LinearLayout contentLayout;
    private ImageView infoImageView;

    public RankingRowHolder(View view, LeaderboardPresenter callback) {
        super(view);
        this.callback = callback;
        rankTextView = (TextView) view.findViewById(R.id.tv_rank);
        usernameTextView = (TextView) view.findViewById(R.id.tv_username);
        prizeTextView = (TextView) view.findViewById(R.id.tv_prize);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_content_holder);
        infoImageView = (ImageView) view.findViewById(R.id.iv_info);
        // Set once rather than in bind; openPrizeArticle takes no arguments, so the tap does the
        // same thing whichever item is bound.
        infoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RankingRowHolder.this.callback.openPrizeArticle();
            }
        });
        // Consumes clicks on the row without acting on them
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        });
    }

    @Override
    public void bind(StateBase item) {
        // Any other StateBase subtype throws ClassCastException here, so only DetailState items
        // may be routed to this holder.
        DetailState rankItem = (DetailState) item;
        // Rank 3 is shown as "#3".
        rankTextView.setText("#" + rankItem.getRank());
        usernameTextView.setText(rankItem.getLabel());
        prizeTextView.setText(rankItem.getName());
        // GONE rather than INVISIBLE, so a row without the icon gives that space back to the other
        // views.
        infoImageView.setVisibility(rankItem.isVisible() ? View.VISIBLE : View.GONE);
        // Both backgrounds are cast to GradientDrawable, so the layout must give these views shape
        // backgrounds or bind throws.
        setTierColor((GradientDrawable) rankTextView.getBackground(), rankItem.getTier());
        ((GradientDrawable) contentLayout.getBackground()).setColor(AppHelper.getColor(R.color.prizeBanner));
    }
}
