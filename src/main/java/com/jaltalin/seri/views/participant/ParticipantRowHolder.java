/*
 * Binds a DetailRecord into a participant row and sends taps on its action icon to
 * GroupActionListener.removeParticipant with that participant's username and user ID. Each bind
 * sets the icon, its visibility, enabled state and alpha, the text colours, and the backgrounds of
 * three nested layouts. All of these come from two inputs: the record's captain and current-user
 * flags, and the listener's isOwner answer, which is asked again on every bind.
 */
package com.jaltalin.seri.views.participant;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.seri.models.group.DetailRecord;
import com.jaltalin.seri.models.group.RecordBase;
import com.jaltalin.seri.presenters.GroupActionListener;

/**
 * One participant row. Its icon, visibility and backgrounds depend on whether this participant is
 * captain and whether the current user is captain.
 */
public class ParticipantRowHolder extends ParticipantsHolder {
    private DetailRecord participant;
    /**
     * isOwner is asked on every bind, so a change of owner shows only once the rows are rebound.
     */
    private GroupActionListener callback;
    private LinearLayout participantLayout;
    private TextView positionTextView;
    private TextView nameTextView;
    private ImageView actionImageView;
    private LinearLayout textLayout;
    private FrameLayout actionLayout;

    public ParticipantRowHolder(View view, GroupActionListener callback) {
        super(view);
        this.callback = callback;
        participantLayout = (LinearLayout) view.findViewById(R.id.ll_participant_holder);
        positionTextView = (TextView) view.findViewById(R.id.tv_position);
        nameTextView = (TextView) view.findViewById(R.id.tv_name);
        actionImageView = (ImageView) view.findViewById(R.id.iv_action);
        textLayout = (LinearLayout) view.findViewById(R.id.ll_text_holder);
        actionLayout = (FrameLayout) view.findViewById(R.id.fl_action_holder);
        // The handler reads the participant field when the tap happens, so after a rebind it acts
        // on the newly bound record.
        actionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the participant from the last bind. A click before any bind would
                // dereference null.
                ParticipantRowHolder.this.callback.removeParticipant(
                        ParticipantRowHolder.this.participant.getUsername(), ParticipantRowHolder.this.participant.getUserId());
            }
        });
    }

    @Override
    public void bind(RecordBase item) {
        super.bind(item);
        // The cast requires a DetailRecord; the field is kept for the click handler.
        participant = (DetailRecord) item;
        positionTextView.setText(participant.getCode());
        nameTextView.setText(participant.getUsername());
        positionTextView.setText(participant.getCode());
        // Captains get the captain icon; everyone else gets the kick icon.
        actionImageView.setImageResource(participant.isCaptain() ? R.drawable.ic_captain : R.drawable.ic_kick);
        // The captain's icon is always shown. Other participants' icons show only when the current
        // user is captain.
        actionImageView.setVisibility(participant.isCaptain() || callback.isOwner() ? View.VISIBLE : View.GONE);
        // A shown icon, the captain icon included, still ignores taps unless the record is
        // kickable, because a disabled view does not perform clicks.
        actionImageView.setEnabled(participant.isKickable());
        // A recycled holder may carry the placeholder's dimmed icon or the user's highlight from
        // another row; both go back to the layout's look before the cases below.
        actionImageView.setAlpha(1F);
        nameTextView.setTextColor(AppHelper.getColor(R.color.darkTextColor));
        positionTextView.setTextColor(AppHelper.getColor(R.color.darkTextColor));
        // Three background cases: a captain row, a non-captain row seen by the captain, and the
        // current user's own row seen by a non-captain.
        if (participant.isCaptain()) {
            // When the owner sees the captain row, the inner layouts lose their backgrounds, so
            // only the outer captain shape shows.
            if (callback.isOwner()) {
                textLayout.setBackground(null);
                actionLayout.setBackground(null);
                participantLayout.setBackground(AppHelper.getDrawable(R.drawable.shape_user_captain_background));
            } else {
                participantLayout.setBackground(AppHelper.getDrawable(R.drawable.shape_captain_background));
            }
        } else {
            // A captain sees plain rows here, and the inner layouts get the info and action shapes
            // below.
            participantLayout.setBackground(callback.isOwner()
                    ? new ColorDrawable(0)
                    : AppHelper.getDrawable(R.drawable.shape_participant_background));
            if (callback.isOwner()) {
                textLayout.setBackground(AppHelper.getDrawable(R.drawable.shape_participant_info));
                actionLayout.setBackground(AppHelper.getDrawable(R.drawable.shape_participant_action));
                // A name reading exactly six dots gets its icon at half opacity. The text was just
                // set from getUsername, so this depends only on the bound record.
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
