/*
 * Holds a no-settle row. Its constructor whitens the label and sets the chronometer icon once, and
 * its binding, inherited from TieredRowHolder, only stores the item's position as the rank.
 */
package com.jaltalin.seri.views.holders.rows;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.seri.views.listeners.BindListener;

public class NoSettleRowHolder extends TieredRowHolder implements BindListener {

    /**
     * Instantiates a new no-settle row holder.
     *
     * @param itemView the item view
     */
    public NoSettleRowHolder(View itemView) {
        super(itemView);
        ((TextView) itemView.findViewById(R.id.tv_no_settle)).setTextColor(AppHelper.getColor(R.color.white));
        ((ImageView)itemView.findViewById(R.id.iv_no_settle)).setImageResource(R.drawable.ic_chronometer);
    }
}
