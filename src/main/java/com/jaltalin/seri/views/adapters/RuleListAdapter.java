/*
 * Shows the RuleDto list given to the constructor in row_rule rows. Each row is a RuleHolder that
 * receives the RuleListener and is bound with its rule. The adapter makes no notify calls, so
 * later changes to that list are not announced by it.
 */
package com.jaltalin.seri.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.betano.strike.R;
import com.jaltalin.seri.models.dtos.RuleDto;
import com.jaltalin.seri.presenters.RuleListener;
import com.jaltalin.seri.views.holders.rules.RuleHolder;

import java.util.ArrayList;

public class RuleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<RuleDto> rules;
    private RuleListener listener;

    /**
     * The list reference is kept as passed, so the caller and this adapter share it.
     */
    public RuleListAdapter(ArrayList<RuleDto> items, RuleListener listener) {
        this.rules = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_rule, parent, false);

        return new RuleHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ((RuleHolder) holder).bind(rules.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list from the constructor gives 0 rows instead of a NullPointerException.
        return rules != null ? rules.size() : 0;
    }
}
