package com.jaltalin.seri.views.holders.rows;

import android.view.View;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.seri.models.screens.leaderboard.items.LeaderboardItem;
import com.jaltalin.seri.models.screens.leaderboard.items.SeriesHeaderItem;
import com.jaltalin.seri.views.contracts.holders.RowBindable;

/**
 * Header row with the series name and its max-wins value.
 */
public class SeriesHeaderRowHolder extends RowHolder implements RowBindable {
    private TextView nameTextView;
    private TextView maxWinsTextView;

    public SeriesHeaderRowHolder(View view) {
        super(view);
        nameTextView = (TextView) view.findViewById(R.id.tv_name);
        maxWinsTextView = (TextView) view.findViewById(R.id.tv_seri_max_wins);
    }

    @Override
    public void bind(LeaderboardItem item) {
        super.bind(item);
        SeriesHeaderItem headerItem = (SeriesHeaderItem) item;
        nameTextView.setText(headerItem.getName());
        // The "#.#" pattern keeps at most one fractional digit.
        maxWinsTextView.setText(AppHelper.formatNumber("#.#", headerItem.getMaxWins()));
    }
}
