package com.jaltalin.seri.views.holders.history;

import android.view.View;

import com.jaltalin.seri.models.screens.history.items.HistoryItem;
import com.jaltalin.seri.views.contracts.holders.HistoryBindable;
import com.jaltalin.seri.views.holders.BaseHolder;

/**
 * Base for history rows. It only stores the item key; subclasses call super.bind first.
 */
public class HistoryHolder extends BaseHolder implements HistoryBindable {
    public HistoryHolder(View view) {
        super(view);
    }

    @Override
    public void bind(HistoryItem item) {
        key = item.getKey();
    }
}
