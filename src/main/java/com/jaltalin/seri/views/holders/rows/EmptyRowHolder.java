package com.jaltalin.seri.views.holders.rows;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The view holder for returning empty state.
 */
public class EmptyRowHolder extends RecyclerView.ViewHolder {

    /**
     * Instantiates a new empty row holder.
     *
     * @param itemView the view
     */
    public EmptyRowHolder(View itemView) {
        // No views to look up; the layout alone renders the empty state.
        super(itemView);
    }
}
