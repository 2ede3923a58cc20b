/*
 * Binds an invitation row in the participants list: the inherited bind sets the rank from the
 * item's position, then the invite button is enabled only when the FlagRecord is flagged. A tap
 * asks the GroupActionListener to share an invitation.
 */
package com.jaltalin.seri.views.participant;

import android.support.v7.widget.AppCompatButton;
import android.view.View;

import com.betano.strike.R;
import com.jaltalin.seri.models.group.FlagRecord;
import com.jaltalin.seri.models.group.RecordBase;
import com.jaltalin.seri.presenters.GroupActionListener;

public class InviteHolder extends ParticipantsHolder {
    private GroupActionListener callback;
    private AppCompatButton inviteButton;

    public InviteHolder(View view, GroupActionListener callback) {
        super(view);
        this.callback = callback;
        inviteButton = (AppCompatButton) view.findViewById(R.id.btn_invite);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InviteHolder.this.callback.shareInvitation();
            }
        });
    }

    @Override
    public void bind(RecordBase item) {
        super.bind(item);
        // Throws ClassCastException unless the bound item is a FlagRecord.
        FlagRecord inviteItem = (FlagRecord) item;
        // Re-evaluated on every bind, so a reused holder follows the current item's flag.
        inviteButton.setEnabled(inviteItem.isFlagged());
    }
}
