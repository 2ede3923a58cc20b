/*
 * Builds the seri detail screen from StateBase rows whose getViewType picks one of several holder
 * kinds, most of which receive the LeaderboardPresenter. updateFrom adds rows in one of two ways.
 * It either appends a whole list, or, when starting at 1 or 4, appends only the tail of a complete
 * list and replaces the row just before the start. truncateAt drops every row from a position
 * onward, and rows are bound through BindListener.
 */
package com.jaltalin.seri.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.betano.strike.R;
import com.jaltalin.seri.models.session.state.StateBase;
import com.jaltalin.seri.presenters.LeaderboardPresenter;
import com.jaltalin.seri.views.holders.rows.LeaderboardRowHolder;
import com.jaltalin.seri.views.holders.rows.MaxWinsRowHolder;
import com.jaltalin.seri.views.holders.rows.NoSettleRowHolder;
import com.jaltalin.seri.views.holders.rows.PrizeRowHolder;
import com.jaltalin.seri.views.holders.rows.RankingRowHolder;
import com.jaltalin.seri.views.holders.rows.SeriRowHolder;
import com.jaltalin.seri.views.holders.rows.StreakRowHolder;
import com.jaltalin.seri.views.holders.rows.SwitchRowHolder;
import com.jaltalin.seri.views.listeners.BindListener;

import java.util.ArrayList;

public class SeriDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LeaderboardPresenter listener;

    private ArrayList<StateBase> items;

    public SeriDetailAdapter(LeaderboardPresenter listener) {
        this.listener = listener;
        items = new ArrayList<>();
    }

    /**
     * For any positionStart other than 1 or 4, the whole list is appended at the end and
     * positionStart is used only as the start of the announced insertion range.
     */
    public void updateFrom(int positionStart, ArrayList<StateBase> items) {

        // An empty complete list at 1 or 4 would make the items.get calls below throw, so it is
        // ignored. For other starts an empty list still goes on and announces an insertion of 0
        // rows.
        if ((positionStart == 1 || positionStart == 4) && items.size() == 0) {
            return;
        }

        // Starting at 1 or 4 the given list is complete: only its tail is appended and the head row is replaced
        this.items.addAll(positionStart == 1 || positionStart == 4 ? new ArrayList(items.subList(positionStart, items.size())) : items);

        // The row at index 0 is swapped for the incoming row 0.
        if (positionStart == 1) {

            this.items.remove(0);
            this.items.add(0, items.get(0));

        }

        // The row at index 3 is swapped for the incoming row 3, which is the one just before the
        // appended tail.
        if (positionStart == 4) {

            this.items.remove(3);
            this.items.add(3, items.get(3));
        }

        // The rows appended from positionStart are inserted, and the replaced head row is changed.
        // Example: start 4 with 8 incoming rows inserts (4, 4) and changes row 3.
        notifyItemRangeInserted(positionStart, (positionStart == 1 || positionStart == 4 ? items.subList(positionStart, items.size()) : items).size());

        if (positionStart == 1 || positionStart == 4) {
            // This gives position 0 for a start of 1 and position 3 for a start of 4.
            notifyItemChanged(positionStart - 1);
        }

    }

    /**
     * Positions beyond the size make this return. A position equal to the size announces a removal
     * of 0 rows and removes nothing.
     */
    public void truncateAt(int position) {

        if (items.size() < position) return;

        // The removal is announced before the rows leave the list. With 10 rows and position 6,
        // positions 6 through 9 are announced.
        notifyItemRangeRemoved(position, items.size() - position);

        // The tail is copied into a new list before removeAll, so the argument is not a view of
        // the list being changed.
        items.removeAll(new ArrayList<>(items.subList(position, items.size())));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case 0:
                // Type 0 builds the buttons row.
                View buttonsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_type_buttons, parent, false);
                return new SeriRowHolder(buttonsView, listener);
            case 1:
                View cupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cup, parent, false);
                return new StreakRowHolder(cupView, listener);
            case 2:
                View prizeTiersView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_prize_tiers, parent, false);
                return new PrizeRowHolder(prizeTiersView, listener);
            case 3:
                View leaderboardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_leaderboard, parent, false);
                return new LeaderboardRowHolder(leaderboardView, listener);
            // Type 4 and any unlisted type get a winner row, built without the presenter.
            default:
                View winnerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_winner, parent, false);
                return new MaxWinsRowHolder(winnerView);
            case 6:
                View userPrizeView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_user_prize, parent, false);
                return new RankingRowHolder(userPrizeView, listener);
            case 7:
                View sortingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_current_seri_sorting, parent, false);
                return new SwitchRowHolder(sortingView, listener);

            case 5:
                // Type 5 shows the no-stats row, which also takes no presenter.
                View noStatsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_no_stats, parent, false);
                return new NoSettleRowHolder(noStatsView);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) return;
        // Positions past the end of the list are skipped instead of throwing on items.get.
        if (position >= items.size()) return;

        ((BindListener) holder).bind(items.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // The row's own view type selects the case in onCreateViewHolder.
        return items.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
