package com.jaltalin.seri.views.holders.history;

import android.view.View;

import com.jaltalin.seri.views.contracts.holders.HistoryBindable;

/**
 * History row with no views of its own beyond the key.
 */
public class BlankHistoryHolder extends HistoryHolder implements HistoryBindable {
    public BlankHistoryHolder(View view) {
        super(view);
    }
}
