/*
 * Drives the question timeline list from StageBase items. addItems appends at the end,
 * insertFirstItem places an item just below position 0, refreshItem redraws one row and clear
 * removes all of them. Each item's getViewType selects a holder kind in onCreateViewHolder, and
 * every holder is bound through BindListenerCompact. The SeriPresenter from the constructor goes
 * to the question, date and last-outcome holders, and attaching to a RecyclerView runs
 * scrollToTop.
 */
package com.jaltalin.seri.views.adapters;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.betano.strike.R;
import com.jaltalin.seri.models.items.StageBase;
import com.jaltalin.seri.presenters.SeriPresenter;
import com.jaltalin.seri.views.matchcard.BetCardViewHolder;
import com.jaltalin.seri.views.matchcard.BlankOutcomeHolder;
import com.jaltalin.seri.views.matchcard.DateNavigatorHolder;
import com.jaltalin.seri.views.matchcard.GenericOutcomeHolder;
import com.jaltalin.seri.views.matchcard.OutcomeResultHolder;
import com.jaltalin.seri.views.listeners.BindListenerCompact;

import java.util.ArrayList;

public class QuestionTimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private SeriPresenter listener;

    private ArrayList<StageBase> items;




    public QuestionTimelineAdapter(SeriPresenter listener) {
        this.listener = listener;
        items = new ArrayList<>();
    }

    /**
     * startIndex is read before addAll so that the announced range begins at the first new row.
     * With 6 existing items and 2 new ones, positions 6 and 7 are announced.
     */
    public void addItems(ArrayList<StageBase> items) {

        int startIndex = this.items.size();

        this.items.addAll(items);

        notifyItemRangeInserted(startIndex, items.size());
    }

    /**
     * The item at index 0 stays in place and the new item goes to index 1. The list must already
     * hold at least one item, or add throws IndexOutOfBoundsException.
     */
    public void insertFirstItem(StageBase item) {

        items.add(1, item);
        notifyItemInserted(1);
    }


    /**
     * Runs when this adapter is set on a RecyclerView, so the layout manager present at that
     * moment decides whether scrollToTop acts.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        scrollToTop(recyclerView);
    }

    /**
     * The layout manager must be a LinearLayoutManager or a subclass, or the cast throws.
     * scrollToPosition(0) runs only when a manager is set and
     * findFirstCompletelyVisibleItemPosition() returns 0.
     */
    private void scrollToTop(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null && layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            layoutManager.scrollToPosition(0);
        }
    }

    public void clear() {

        // With an empty list this returns before notifyItemRangeRemoved is reached, so it never
        // receives a count of 0.
        if (items.size() == 0) return;

        int size = items.size();
        items.clear();
        notifyItemRangeRemoved(0, size);

    }

    /**
     * Only announces a change and replaces nothing, so the row is rebound with whatever StageBase
     * already sits at that position.
     */
    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        switch (viewType) {
            default:
                // Type 0, type 1 and any other unlisted type all get a question card.
                View questionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_question, parent, false);
                return new BetCardViewHolder(questionView, listener);
            case 2:
                // Type 2 builds the date navigator row.
                View dateView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_date, parent, false);
                return new DateNavigatorHolder(dateView, listener);
            case 4:
                // Type 4 builds a BlankOutcomeHolder that takes no presenter.
                View providerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_provider, parent, false);
                return new BlankOutcomeHolder(providerView);
            case 3:
                // Type 3 builds the last outcome row.
                View outcomeView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_last_outcome, parent, false);
                return new OutcomeResultHolder(outcomeView, listener);
            case 5:
                // Type 5 builds the leaderboard info row, which also takes no presenter.
                View infoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_leaderboard_info, parent, false);
                return new GenericOutcomeHolder(infoView);

        }
    }


    @Override
    public int getItemViewType(int position) {
        // The item's own view type selects the case in onCreateViewHolder.
        return items.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // A null holder is skipped. Every other holder must implement BindListenerCompact, or the
        // cast throws ClassCastException.
        if (holder == null) return;

        ((BindListenerCompact) holder).bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
