/*
 * Binds the row holding the friends switch. bind sets the switch from ActiveState.isActive(), and
 * a user toggle scrolls the list to the top, resets the leaderboard with 4 and passes the new
 * checked state to setFriendsMode.
 */
package com.jaltalin.seri.views.holders.rows;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.betano.strike.R;
import com.jaltalin.seri.models.session.state.ActiveState;
import com.jaltalin.seri.models.session.state.StateBase;
import com.jaltalin.seri.presenters.LeaderboardPresenter;
import com.jaltalin.seri.views.listeners.BindListener;

public class SwitchRowHolder extends TieredRowHolder implements BindListener {

    /**
     * The switch.
     */
    private SwitchCompat toggle;

    /**
     * If is binding.
     */
    private boolean binding;

    /**
     * The listener.
     */
    private LeaderboardPresenter listener;

    /**
     * Instantiates a new switch row holder.
     *
     * @param itemView  the item view
     * @param presenter the leaderboard presenter
     */
    public SwitchRowHolder(View itemView, final LeaderboardPresenter presenter) {
        super(itemView);
        toggle = itemView.findViewById(R.id.sw_seri);
        listener = presenter;

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked in bind fires this listener too, and the binding flag makes those
                // programmatic changes return early, so only a user toggle resets the leaderboard.
                if (binding) return;
                ((RecyclerView) itemView.getParent()).scrollToPosition(0);
                presenter.resetLeaderboard(4);
                presenter.setFriendsMode(isChecked);
            }
        });
    }

    @Override
    public void bind(StateBase item) {
        // binding is set before setChecked and cleared after it, bracketing the one call here that
        // can fire the change listener.
        binding = true;
        super.bind(item);
        ActiveState state = (ActiveState) item;
        toggle.setChecked(state.isActive());
        binding = false;
    }
}
