package com.jaltalin.seri.views.holders.rows;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.seri.models.session.state.StateBase;
import com.jaltalin.seri.views.holders.RankViewHolder;
import com.jaltalin.seri.views.listeners.BindListener;

/**
 * The View Holder for items with tiers.
 */
public class TieredRowHolder extends RankViewHolder implements BindListener {

    /**
     * Instantiates a new tiered row holder.
     *
     * @param view the view.
     */
    public TieredRowHolder(View view) {
        super(view);
    }

    /**
     * Stores getPosition() as the rank. Subclasses must call super.bind so that getRank() matches
     * the bound item.
     */
    @Override
    public void bind(StateBase item) {
        rank = item.getPosition();
    }

    /**
     * Changes the color of the item tier.
     *
     * @param bg    the tier background
     * @param index the tier index
     */
    protected void setTierColor(GradientDrawable bg, int index) {
        // Indexes 1 to 11 each have their own colour. Zero, negative values and anything above 11
        // fall to the twelfth tier.
        switch (index) {
            case 1:
                bg.setColor(AppHelper.getColor(R.color.firstTier));
                break;
            case 2:
                bg.setColor(AppHelper.getColor(R.color.secTier));
                break;
            case 3:
                bg.setColor(AppHelper.getColor(R.color.thirdTier));
                break;
            case 4:
                bg.setColor(AppHelper.getColor(R.color.fourthTier));
                break;
            case 5:
                bg.setColor(AppHelper.getColor(R.color.fifthTier));
                break;
            case 6:
                bg.setColor(AppHelper.getColor(R.color.sixthTier));
                break;
            case 7:
                bg.setColor(AppHelper.getColor(R.color.seventhTier));
                break;
            case 8:
                bg.setColor(AppHelper.getColor(R.color.eighthTier));
                break;
            case 9:
                bg.setColor(AppHelper.getColor(R.color.ninthTier));
                break;
            case 10:
                bg.setColor(AppHelper.getColor(R.color.tenthTier));
                break;
            case 11:
                bg.setColor(AppHelper.getColor(R.color.eleventhTier));
                break;
            default:
                bg.setColor(AppHelper.getColor(R.color.twelfthTier));
                break;
        }
    }
}
