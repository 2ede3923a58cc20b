package com.jaltalin.seri.views.participant;

import android.support.v7.widget.AppCompatButton;
import android.view.View;

import com.betano.strike.R;
import com.jaltalin.seri.callbacks.ParticipantsCallback;
import com.jaltalin.seri.models.screens.participants.items.InviteItem;
import com.jaltalin.seri.models.screens.participants.items.ParticipantsItem;

/**
 * Row with the invite button. It forwards clicks to the callback.
 */
public class InviteHolder extends ParticipantsHolder {
    private ParticipantsCallback callback;
    private AppCompatButton inviteButton;

    public InviteHolder(View view, ParticipantsCallback callback) {
        super(view);
        this.callback = callback;
        inviteButton = (AppCompatButton) view.findViewById(R.id.btn_invite);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InviteHolder.this.callback.onInviteClicked();
            }
        });
    }

    @Override
    public void bind(ParticipantsItem item) {
        super.bind(item);
        // Throws ClassCastException unless the bound item is an InviteItem.
        InviteItem inviteItem = (InviteItem) item;
        // Enabled state is set on every bind, so a reused holder takes the new item's state.
        inviteButton.setEnabled(inviteItem.isInviteEnabled());
    }
}
