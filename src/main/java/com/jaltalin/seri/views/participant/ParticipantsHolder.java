package com.jaltalin.seri.views.participant;

import android.view.View;

import com.jaltalin.seri.models.screens.participants.items.ParticipantsItem;
import com.jaltalin.seri.views.holders.BaseHolder;

/**
 * Base for participant rows. Subclasses call super.bind first so the key is stored.
 */
public class ParticipantsHolder extends BaseHolder {
    public ParticipantsHolder(View view) {
        super(view);
    }

    public void bind(ParticipantsItem item) {
        key = item.getKey();
    }
}
