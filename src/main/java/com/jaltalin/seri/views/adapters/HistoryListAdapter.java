/*
 * Shows a list of ResultStats in row_history rows. setItems replaces the whole list and triggers a
 * full refresh, and each row is a ScoreCellHolder bound with its entry.
 */
package com.jaltalin.seri.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.betano.strike.R;
import com.jaltalin.seri.models.session.state.ResultStats;
import com.jaltalin.seri.views.holders.rows.ScoreCellHolder;

import java.util.ArrayList;

public class HistoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ResultStats> items;

    public void setItems(ArrayList<ResultStats> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_history, parent, false);

        // Each holder gets the item count at the moment it is created, so holders made before a
        // later setItems keep the older count.
        return new ScoreCellHolder(view, getItemCount());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ((ScoreCellHolder) holder).bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        // Before setItems runs, or after it is given null, the count is 0 and no rows are
        // requested.
        return items != null ? items.size() : 0;
    }
}
