package com.jaltalin.seri.views.holders.history;

import android.view.View;

import com.jaltalin.seri.views.contracts.holders.HistoryBindable;

/**
 * History row with no views of its own beyond the key.
 */
public class SimpleHistoryHolder extends HistoryHolder implements HistoryBindable {
    public SimpleHistoryHolder(View view) {
        super(view);
    }
}
