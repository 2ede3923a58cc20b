package com.jaltalin.seri.views.participant;

import android.view.View;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.seri.models.screens.participants.items.ParticipantsItem;
import com.jaltalin.seri.models.screens.participants.items.ParticipationLimitItem;

/**
 * The item view itself must be a TextView, because bind casts it directly.
 */
public class ParticipationLimitHolder extends ParticipantsHolder {
    public ParticipationLimitHolder(View view) {
        super(view);
    }

    @Override
    public void bind(ParticipantsItem item) {
        super.bind(item);
        // The limit picks the plural form and is also put into the format, so a limit of 1 gets
        // the singular text with 1 in it.
        ParticipationLimitItem limitItem = (ParticipationLimitItem) item;
        ((TextView) itemView).setText(String.format(
                AppHelper.getQuantityString(R.plurals.participation_limit, limitItem.getLimit()),
                Integer.valueOf(limitItem.getLimit())));
    }
}
