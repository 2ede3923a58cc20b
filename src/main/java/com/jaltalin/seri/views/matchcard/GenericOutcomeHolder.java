/*
 * Declares a second history row type that adds nothing to HistoryHolder, so it behaves exactly
 * like its base class.
 */
package com.jaltalin.seri.views.matchcard;

import android.view.View;

import com.jaltalin.seri.views.holders.history.HistoryHolder;
import com.jaltalin.seri.views.listeners.BindListenerCompact;

/**
 * History row with no views of its own beyond the key.
 */
public class GenericOutcomeHolder extends HistoryHolder implements BindListenerCompact {
    public GenericOutcomeHolder(View view) {
        super(view);
    }
}
