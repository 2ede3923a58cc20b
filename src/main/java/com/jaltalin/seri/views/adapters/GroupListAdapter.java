/*
 * Feeds a RecyclerView with group rows of several kinds. addItems appends RecordBase records and
 * announces the inserted range, and clear empties the list. Each record's getViewType picks which
 * holder onCreateViewHolder builds, and every holder is then bound with its record through
 * ParticipantsHolder.bind. The GroupActionListener from the constructor is handed to invite and
 * participant holders, and its isOwner answer picks the admin or participant layout.
 */
package com.jaltalin.seri.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.betano.strike.R;
import com.jaltalin.seri.models.group.RecordBase;
import com.jaltalin.seri.presenters.GroupActionListener;
import com.jaltalin.seri.views.participant.InviteHolder;
import com.jaltalin.seri.views.participant.ParticipantHeaderHolder;
import com.jaltalin.seri.views.participant.ParticipantRowHolder;
import com.jaltalin.seri.views.participant.ParticipantsHolder;
import com.jaltalin.seri.views.participant.ParticipationLimitHolder;

import java.util.ArrayList;

public class GroupListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private GroupActionListener listener;
    private ArrayList<RecordBase> items;

    public GroupListAdapter(GroupActionListener listener) {
        this.listener = listener;
        items = new ArrayList<>();
    }

    /**
     * The notified range starts at the old size. Appending 3 items to 5 gives a size of 8, so
     * positions 8 - 3 = 5 through 7 are announced.
     */
    public void addItems(ArrayList<RecordBase> items) {
        this.items.addAll(items);
        notifyItemRangeInserted(this.items.size() - items.size(), items.size());
    }

    /**
     * The removal is announced before the list is emptied, so the count comes from the still-full
     * list.
     */
    public void clear() {
        notifyItemRangeRemoved(0, items.size());
        items.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 0 builds the invite button, 1 the header and 3 the participation limit row. Any
        // other value, including 2, gets a participant row, whose layout depends on whether the
        // listener reports owner.
        switch (viewType) {
            default:
                // isOwner is read each time a holder is created, so a change in ownership affects
                // only holders built afterwards.
                View participantView = LayoutInflater.from(parent.getContext()).inflate(listener.isOwner() ? R.layout.row_group_admin : R.layout.row_group_participant, parent, false);
                return new ParticipantRowHolder(participantView, listener);
            case 0:
                View inviteView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_group_button, parent, false);
                return new InviteHolder(inviteView, listener);

            case 1:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_group_header, parent, false);
                return new ParticipantHeaderHolder(headerView);
            case 3:
                View limitView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_participant_limitation, parent, false);
                return new ParticipationLimitHolder(limitView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The record's own view type drives the switch in onCreateViewHolder, so records and
        // layouts must agree on these numbers.
        return items.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Every holder must be a ParticipantsHolder, or this cast throws ClassCastException.
        if (holder == null) return;

        ((ParticipantsHolder) holder).bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        // With no items the list reports 0 rows.
        return items != null ? items.size() : 0;
    }
}
