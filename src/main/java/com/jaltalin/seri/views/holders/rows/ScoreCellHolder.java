package com.jaltalin.seri.views.holders.rows;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.seri.models.session.state.ResultStats;

/**
 * One cell in a horizontal strip of columns cells. The first and last cells get extra edge
 * padding.
 */
public class ScoreCellHolder extends RecyclerView.ViewHolder {

    /**
     * The columns value.
     */
    private int columns;

    /**
     * The profit text.
     */
    private TextView profitText;

    /**
     * The seri text.
     */
    private TextView seriText;

    /**
     * The content.
     */
    private View contentHolder;

    /**
     * The empty.
     */
    private View emptyView;

    /**
     * Instantiates a new score cell holder.
     *
     * @param itemView the item view
     * @param columns  the columns count
     */
    public ScoreCellHolder(View itemView, int columns) {
        super(itemView);

        this.columns = columns;
        contentHolder = itemView.findViewById(R.id.ll_content_holder);
        emptyView = itemView.findViewById(R.id.v_empty);
        seriText = itemView.findViewById(R.id.tv_seri);
        profitText = itemView.findViewById(R.id.tv_profit);
    }

    /**
     * Binds the item.
     *
     * @param result {@link ResultStats} object
     */
    public void bind(ResultStats result) {
        // Settled results use the current-player style and all others the previous-player style.
        // Both branches set colour and background, because holders are reused.
        if (result.isSettled()) {
            seriText.setTextColor(AppHelper.getColor(R.color.white));
            seriText.setBackground(AppHelper.getDrawable(R.drawable.shape_current_player_score));
        } else {
            seriText.setTextColor(AppHelper.getColor(R.color.black));
            seriText.setBackground(AppHelper.getDrawable(R.drawable.shape_previous_player_score));
        }

        // Last column gets 32dp on the right and first column 145dp on the left. Middle cells
        // reset to 0 so reused holders drop old padding. With one column, index 0 is also the
        // last, so only the right padding applies.
        if (result.getIndex() == columns - 1) {
            itemView.setPadding(0, 0, AppHelper.dpToPx(32), 0);
        } else if (result.getIndex() == 0) {
            itemView.setPadding(AppHelper.dpToPx(145), 0, 0, 0);
        } else {
            itemView.setPadding(0, 0, 0, 0);
        }

        // A profit of exactly 0.0 counts as no data: the empty view shows instead of the content.
        if (result.getProfit() == 0.0) {
            setEmptyState(true);
        } else {
            setEmptyState(false);
            // The seri uses the "#.#" pattern and the profit the "#.##" pattern.
            seriText.setText(AppHelper.formatDecimal("#.#", result.getSeri()));
            // The profit and the result text share one TextView on two lines.
            String resultText = String.format("%s\n%s",
                    AppHelper.formatDecimal("#.##", result.getProfit()), result.getResultText());
            profitText.setText(resultText);
        }
    }

    /**
     * Sets the empty state according to the boolean parameter.
     *
     * @param show if show empty state.
     */
    private void setEmptyState(boolean show) {
        // Exactly one of the empty view and the content is visible.
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        contentHolder.setVisibility(!show ? View.VISIBLE : View.GONE);
    }

}
