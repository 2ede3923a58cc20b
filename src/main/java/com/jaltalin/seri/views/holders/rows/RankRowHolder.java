package com.jaltalin.seri.views.holders.rows;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.seri.callbacks.LeaderboardCallback;
import com.jaltalin.seri.models.screens.leaderboard.items.LeaderboardItem;
import com.jaltalin.seri.models.screens.leaderboard.items.RankItem;
import com.jaltalin.seri.views.contracts.holders.RowBindable;

/**
 * Shows one leaderboard rank: position, username, prize and an optional info icon.
 */
public class RankRowHolder extends RowHolder implements RowBindable {
    private LeaderboardCallback callback;
    private TextView rankTextView;
    private TextView usernameTextView;
    private TextView prizeTextView;
    private LinearLayout contentLayout;
    private ImageView infoImageView;

    public RankRowHolder(View view, LeaderboardCallback callback) {
        super(view);
        this.callback = callback;
        rankTextView = (TextView) view.findViewById(R.id.tv_rank);
        usernameTextView = (TextView) view.findViewById(R.id.tv_username);
        prizeTextView = (TextView) view.findViewById(R.id.tv_prize);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_content_holder);
        infoImageView = (ImageView) view.findViewById(R.id.iv_info);
        infoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RankRowHolder.this.callback.onRankInfoClicked();
            }
        });
        // Consumes clicks on the row without acting on them
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        });
    }

    @Override
    public void bind(LeaderboardItem item) {
        RankItem rankItem = (RankItem) item;
        // Rank 3 is shown as "#3".
        rankTextView.setText("#" + rankItem.getRank());
        usernameTextView.setText(rankItem.getUsername());
        prizeTextView.setText(rankItem.getPrize());
        infoImageView.setVisibility(rankItem.hasInfo() ? View.VISIBLE : View.GONE);
        // Both backgrounds are cast to GradientDrawable, so the layout must give these views shape
        // backgrounds or bind throws.
        tintBackground((GradientDrawable) rankTextView.getBackground(), rankItem.getTierColor());
        ((GradientDrawable) contentLayout.getBackground()).setColor(AppHelper.getColor(R.color.prizeBanner));
    }
}
