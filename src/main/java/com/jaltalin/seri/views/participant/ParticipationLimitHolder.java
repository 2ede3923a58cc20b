/*
 * Shows a participation limit as plural text in a row whose root view is a TextView, after the
 * base bind sets the rank.
 */
package com.jaltalin.seri.views.participant;

import android.view.View;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.seri.models.group.RankRecord;
import com.jaltalin.seri.models.group.RecordBase;

public class ParticipationLimitHolder extends ParticipantsHolder {
    public ParticipationLimitHolder(View view) {
        super(view);
    }

    @Override
    public void bind(RecordBase item) {
        super.bind(item);
        // The item's rank both picks the plural form and fills the format argument.
        RankRecord limitItem = (RankRecord) item;
        ((TextView) itemView).setText(String.format(
                AppHelper.getQuantityString(R.plurals.participation_limit, limitItem.getRank()),
                Integer.valueOf(limitItem.getRank())));
    }
}
