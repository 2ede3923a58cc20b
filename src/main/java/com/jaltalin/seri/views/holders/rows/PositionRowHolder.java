package com.jaltalin.seri.views.holders.rows;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.seri.models.session.state.GameState;

/**
 * Plain holder, not a BindListener; callers use bind(GameState) directly.
 */
public class PositionRowHolder extends RecyclerView.ViewHolder {

    /**
     * The position text.
     */
    private TextView positionText;

    /**
     * The name text.
     */
    private TextView nameText;

    /**
     * The current seri text.
     */
    private TextView currentSeriText;

    /**
     * The max seri text.
     */
    private TextView maxSeriText;

    /**
     * Instantiates a new position row holder.
     *
     * @param itemView the item view
     */
    public PositionRowHolder(View itemView) {
        super(itemView);

        positionText = itemView.findViewById(R.id.tv_position);
        nameText = itemView.findViewById(R.id.tv_name);
        currentSeriText = itemView.findViewById(R.id.tv_current_seri);
        maxSeriText = itemView.findViewById(R.id.tv_max_seri);
    }

    /**
     * Bind the item.
     *
     * @param state    the {@link GameState} object.
     */
    public void bind(GameState state) {
        nameText.setText(state.getTitle());
        positionText.setText(getAdapterPosition() + ".");
        // The current seri fills the current column and the score the max column, both "#.#".
        currentSeriText.setText(AppHelper.formatDecimal("#.#", state.getCurrentSeri()));
        maxSeriText.setText(AppHelper.formatDecimal("#.#", state.getScore()));
    }
}
