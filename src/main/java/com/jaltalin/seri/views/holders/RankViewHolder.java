package com.jaltalin.seri.views.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * View holder for items with ranking
 */
public class RankViewHolder extends RecyclerView.ViewHolder {

    /**
     * The rank.
     */
    protected int rank;

    /**
     * Instantiates a new rank view holder.
     *
     * @param view  the view
     */
    public RankViewHolder(View view) {
        super(view);
    }

    /**
     * Set by subclasses during bind; it stays 0 until the first bind.
     */
    public int getRank() {
        return rank;
    }
}
