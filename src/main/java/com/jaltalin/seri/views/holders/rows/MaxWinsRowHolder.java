/*
 * Binds an AmountState to a two-text row: the user name, and the amount passed through
 * AppHelper.formatDecimal. It lets TieredRowHolder do its own binding first.
 */
package com.jaltalin.seri.views.holders.rows;

import android.view.View;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.seri.models.session.state.AmountState;
import com.jaltalin.seri.models.session.state.StateBase;
import com.jaltalin.seri.views.listeners.BindListener;

/**
 * Header row with the series name and its max-wins value.
 */
public class MaxWinsRowHolder extends TieredRowHolder implements BindListener {
    private TextView nameTextView;
    private TextView maxWinsTextView;

    public MaxWinsRowHolder(View view) {
        super(view);
        // Both views are looked up once here and reused on every bind.
        nameTextView = (TextView) view.findViewById(R.id.tv_name);
        maxWinsTextView = (TextView) view.findViewById(R.id.tv_seri_max_wins);
    }

    @Override
    public void bind(StateBase item) {
        super.bind(item);
        // Only AmountState items may reach this holder; any other StateBase throws
        // ClassCastException.
        AmountState headerItem = (AmountState) item;
        nameTextView.setText(headerItem.getUsername());
        // The "#.#" pattern keeps at most one fractional digit.
        maxWinsTextView.setText(AppHelper.formatDecimal("#.#", headerItem.getAmount()));
    }
}
