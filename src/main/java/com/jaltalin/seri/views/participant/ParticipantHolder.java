package com.jaltalin.seri.views.participant;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.seri.callbacks.ParticipantsCallback;
import com.jaltalin.seri.models.screens.participants.items.ParticipantItem;
import com.jaltalin.seri.models.screens.participants.items.ParticipantsItem;

/**
 * One participant row. Its icon, visibility and backgrounds depend on whether this participant is
 * captain and whether the current user is captain.
 */
public class ParticipantHolder extends ParticipantsHolder {
    private ParticipantItem participant;
    private ParticipantsCallback callback;
    private LinearLayout participantLayout;
    private TextView positionTextView;
    private TextView nameTextView;
    private ImageView actionImageView;
    private LinearLayout textLayout;
    private FrameLayout actionLayout;

    public ParticipantHolder(View view, ParticipantsCallback callback) {
        super(view);
        this.callback = callback;
        participantLayout = (LinearLayout) view.findViewById(R.id.ll_participant_holder);
        positionTextView = (TextView) view.findViewById(R.id.tv_position);
        nameTextView = (TextView) view.findViewById(R.id.tv_name);
        actionImageView = (ImageView) view.findViewById(R.id.iv_action);
        textLayout = (LinearLayout) view.findViewById(R.id.ll_text_holder);
        actionLayout = (FrameLayout) view.findViewById(R.id.fl_action_holder);
        actionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the participant from the last bind. A click before any bind would
                // dereference null.
                ParticipantHolder.this.callback.onParticipantActionClicked(
                        ParticipantHolder.this.participant.getName(), ParticipantHolder.this.participant.getId());
            }
        });
    }

    @Override
    public void bind(ParticipantsItem item) {
        super.bind(item);
        participant = (ParticipantItem) item;
        positionTextView.setText(participant.getPosition());
        nameTextView.setText(participant.getName());
        positionTextView.setText(participant.getPosition());
        // Captains get the captain icon; everyone else gets the kick icon.
        actionImageView.setImageResource(participant.isCaptain() ? R.drawable.ic_captain : R.drawable.ic_kick);
        // The captain's icon is always shown. Other participants' icons show only when the current
        // user is captain.
        actionImageView.setVisibility(participant.isCaptain() || callback.isCurrentUserCaptain() ? View.VISIBLE : View.GONE);
        actionImageView.setEnabled(participant.isActionEnabled());
        // Three background cases: a captain row, a non-captain row seen by the captain, and the
        // current user's own row seen by a non-captain.
        if (participant.isCaptain()) {
            if (callback.isCurrentUserCaptain()) {
                textLayout.setBackground(null);
                actionLayout.setBackground(null);
                participantLayout.setBackground(AppHelper.getDrawable(R.drawable.shape_user_captain_background));
            } else {
                participantLayout.setBackground(AppHelper.getDrawable(R.drawable.shape_captain_background));
            }
        } else {
            // A captain sees plain rows here, and the inner layouts get the info and action shapes
            // below.
            participantLayout.setBackground(callback.isCurrentUserCaptain()
                    ? new ColorDrawable(0)
                    : AppHelper.getDrawable(R.drawable.shape_participant_background));
            if (callback.isCurrentUserCaptain()) {
                textLayout.setBackground(AppHelper.getDrawable(R.drawable.shape_participant_info));
                actionLayout.setBackground(AppHelper.getDrawable(R.drawable.shape_participant_action));
                if (nameTextView.getText().toString().equals("......")) {
                    actionImageView.setAlpha(0.5F);
                }
            } else if (participant.isCurrentUser()) {
                nameTextView.setTextColor(AppHelper.getColor(R.color.selectionColor));
                positionTextView.setTextColor(AppHelper.getColor(R.color.selectionColor));
                // Replaces the participant background set a few lines above.
                participantLayout.setBackground(AppHelper.getDrawable(R.drawable.shape_user_participant_background));
            }
        }
    }
}
