/*
 * Base holder for participant rows that stores each RecordBase's position as the inherited rank;
 * subclasses call this bind before their own work.
 */
package com.jaltalin.seri.views.participant;

import android.view.View;

import com.jaltalin.seri.models.group.RecordBase;
import com.jaltalin.seri.views.holders.RankViewHolder;

public class ParticipantsHolder extends RankViewHolder {
    public ParticipantsHolder(View view) {
        super(view);
    }

    public void bind(RecordBase item) {
        rank = item.getPosition();
    }
}
