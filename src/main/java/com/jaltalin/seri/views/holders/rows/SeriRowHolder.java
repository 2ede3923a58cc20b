package com.jaltalin.seri.views.holders.rows;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import com.betano.strike.R;
import com.jaltalin.seri.models.session.state.CounterState;
import com.jaltalin.seri.models.session.state.StateBase;
import com.jaltalin.seri.presenters.LeaderboardPresenter;
import com.jaltalin.seri.views.listeners.BindListener;

/**
 * Row with two buttons, only one of them selected at a time. Clicks switch the seri type through
 * the presenter.
 */
public class SeriRowHolder extends TieredRowHolder implements BindListener {

    /**
     * The item instance.
     */
    private CounterState seri;

    /**
     * The seri button.
     */
    private Button seriButton;

    /**
     * The wins button.
     */
    private Button winsButton;

    /**
     * If is binding.
     */
    private boolean binding;

    /**
     * The listener.
     */
    private LeaderboardPresenter listener;

    /**
     * Instantiates a new seri row holder.
     *
     * @param itemView  the item view
     * @param presenter the leaderboard presenter
     */
    public SeriRowHolder(View itemView, final LeaderboardPresenter presenter) {
        super(itemView);
        listener = presenter;
        seriButton = itemView.findViewById(R.id.btn_seri);
        winsButton = itemView.findViewById(R.id.btn_wins);

        seriButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // binding is true only inside bind(), so clicks that arrive while it runs are
                // dropped.
                if (binding) return;
                // The seri button acts only on an even type; on an odd type the click does
                // nothing.
                if (seri.getSeriType() % 2 == 0) {
                    // The type is even here, so only isSwitchable() decides the branch.
                    if (seri.isSwitchable() || seri.getSeriType() % 2 != 0) {
                        setButtonSelection(true);

                        ((RecyclerView) itemView.getParent()).scrollToPosition(0);
                        // The leaderboard is reset with 1 before the row's type is stepped and the
                        // type is switched.
                        presenter.resetLeaderboard(1);
                        seri.switchSeriType(true);
                        presenter.switchSeriType(true);
                    } else {
                        // Not switchable: the selection goes to wins and the seri button shakes to
                        // show the switch was refused.
                        setButtonSelection(false);
                        shakeView(seriButton);
                    }
                }
            }
        });

        winsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (binding) return;

                // Mirrors the seri click. It acts only on an odd type, and then only isSwitchable()
                // decides.
                if (seri.getSeriType() % 2 != 0) {
                    if (seri.isSwitchable() || seri.getSeriType() % 2 == 0) {
                        setButtonSelection(false);
                        ((RecyclerView) itemView.getParent()).scrollToPosition(0);
                        presenter.resetLeaderboard(1);
                        seri.switchSeriType(false);
                        presenter.switchSeriType(false);
                    } else {
                        shakeView(winsButton);
                        setButtonSelection(true);
                    }
                }
            }
        });
    }

    /**
     * Set the button selection.
     *
     * @param seriSelected is seri selected.
     */
    private void setButtonSelection(boolean seriSelected) {
        // Keeps exactly one of the two buttons selected.
        seriButton.setSelected(seriSelected);
        winsButton.setSelected(!seriSelected);
    }

    /**
     * Shake the view.
     *
     * @param view the view.
     */
    private void shakeView(View view) {
        // Moves the view between -2% and +2% of its own width. 50 ms per pass with 3 repeats gives
        // 4 passes, about 200 ms.
        TranslateAnimation shake = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.02f, Animation.RELATIVE_TO_SELF, 0.02f,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        shake.setDuration(50);
        shake.setRepeatCount(3);
        view.startAnimation(shake);
    }

    @Override
    public void bind(StateBase item) {
        // super.bind stores the rank before this holder's state is applied.
        super.bind(item);
        // Guards the click listeners while state is pushed into the views.
        binding = true;
        seri = (CounterState) item;

        // Selection follows isRegularType(), not the type parity that the click handlers test.
        seriButton.setSelected(seri.isRegularType());
        winsButton.setSelected(!seri.isRegularType());

        // Rows that can't switch dim one button by parity: an even type dims seri, an odd type dims
        // wins. Both start at full, as a recycled holder may have dimmed either for another row.
        seriButton.setAlpha(1f);
        winsButton.setAlpha(1f);
        if (!seri.isSwitchable()) {
            if (seri.getSeriType() % 2 == 0) {
                seriButton.setAlpha(0.4f);
            } else {
                winsButton.setAlpha(0.4f);
            }
        }

        binding = false;
    }
}
