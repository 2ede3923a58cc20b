/*
 * Binds a StageBase history item to a RankViewHolder row by storing the item's list index as the
 * inherited rank; nothing else in the view changes.
 */
package com.jaltalin.seri.views.holders.history;

import android.view.View;

import com.jaltalin.seri.models.items.StageBase;
import com.jaltalin.seri.views.holders.RankViewHolder;
import com.jaltalin.seri.views.listeners.BindListenerCompact;

public class HistoryHolder extends RankViewHolder implements BindListenerCompact {
    public HistoryHolder(View view) {
        super(view);
    }

    @Override
    public void bind(StageBase item) {
        rank = item.getListIndex();
    }
}
