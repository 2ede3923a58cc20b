/*
 * Lists GameState entries as participant position rows with header indicator rows mixed in.
 * addItems appends entries and announces the new range, and clear empties the list and announces
 * the removal. getItemViewType sends header states to the indicator layout, and only non-header
 * rows receive their GameState when bound.
 */
package com.jaltalin.seri.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.betano.strike.R;
import com.jaltalin.seri.models.session.state.GameState;
import com.jaltalin.seri.views.holders.rows.EmptyRowHolder;
import com.jaltalin.seri.views.holders.rows.PositionRowHolder;

import java.util.ArrayList;

public class ParticipantStatsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<GameState> items;


    public ParticipantStatsAdapter() {
        items = new ArrayList<>();
    }

    /**
     * Appending 4 items to a list of 10 announces 4 insertions starting at position 14 - 4 = 10.
     */
    public void addItems(ArrayList<GameState> items) {
        this.items.addAll(items);
        notifyItemRangeInserted(this.items.size() - items.size(), items.size());
    }


    /**
     * The size is saved before clearing, because the notify call needs the number of rows that
     * were removed.
     */
    public void clear() {
        int size = items.size();
        items.clear();
        notifyItemRangeRemoved(0, size);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            default:
                // Every type other than 1 gets a participant row, so type 0 lands here.
                View participantView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_stats_participant, parent, false);
                return new PositionRowHolder(participantView);
            case 1:
                View indicatorView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_stats_indicator, parent, false);
                return new EmptyRowHolder(indicatorView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows use EmptyRowHolder and take no data. Only a PositionRowHolder is bound.
        if (holder == null || holder instanceof EmptyRowHolder) return;

        ((PositionRowHolder) holder).bind(items.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Header states map to type 1, the indicator row. All other states map to 0.
        return items.get(position).isHeader() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
