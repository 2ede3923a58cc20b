package com.jaltalin.seri.views.holders.rows;

import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.seri.models.session.state.GameState;
import com.jaltalin.seri.models.session.state.StateBase;
import com.jaltalin.seri.presenters.LeaderboardPresenter;
import com.jaltalin.seri.views.listeners.BindListener;

/**
 * Leaderboard row. A tap opens that player's stats page, and the tier colour comes from
 * getNextIndex().
 */
public class LeaderboardRowHolder extends TieredRowHolder implements BindListener {

    /**
     * The position text.
     */
    private TextView positionText;

    /**
     * The seri trend.
     */
    private ImageView trendIcon;

    /**
     * The current seri text.
     */
    private TextView currentSeriText;

    /**
     * The tier view.
     */
    private View tierView;

    /**
     * The max wins text.
     */
    private TextView maxWinsText;

    /**
     * The score holder.
     */
    private LinearLayout currentSeriHolder;

    /**
     * The wins name text.
     */
    private TextView winsNameText;

    /**
     * The item name text.
     */
    private TextView nameText;

    /**
     * The instance of Lives text.
     */
    private TextView livesText;

    /**
     * The instance of Lives icon.
     */
    private ImageView livesIcon;

    /**
     * The instance of current position item.
     */
    private GameState item;

    /**
     * The instance of {@link LeaderboardPresenter} listener.
     */
    private LeaderboardPresenter listener;

    /**
     * Instantiates a new leaderboard row holder.
     *
     * @param itemView the item view
     * @param board    the leaderboard presenter
     */
    public LeaderboardRowHolder(View itemView, LeaderboardPresenter board) {
        super(itemView);
        listener = board;
        livesText = itemView.findViewById(R.id.tv_avail_lives);
        livesIcon = itemView.findViewById(R.id.iv_avail_lives);
        TextView label = itemView.findViewById(R.id.tv_seri_prefix);
        // The separator is appended once per holder. bind never touches this label, so rebinding
        // cannot append it twice.
        label.setText(label.getText().toString() + ": ");
        currentSeriText = itemView.findViewById(R.id.tv_current_seri);
        trendIcon = itemView.findViewById(R.id.iv_trend);
        positionText = itemView.findViewById(R.id.tv_position);
        nameText = itemView.findViewById(R.id.tv_name);
        winsNameText = itemView.findViewById(R.id.tv_wins_name);
        currentSeriHolder = itemView.findViewById(R.id.ll_current_seri_holder);
        maxWinsText = itemView.findViewById(R.id.tv_seri_max_wins);
        tierView = itemView.findViewById(R.id.ll_tier);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A player who is not alive is passed -1 lives.
                listener.loadUserSummary(item.getNextIndex(), item.getRank(),
                        item.getTitle(), item.getUserId(), item.isAlive() ? item.getLives() : -1);
            }
        });
    }

    @Override
    public void bind(StateBase item) {
        // super.bind stores getPosition() as the rank, but the position text below uses the item's
        // own getRank().
        super.bind(item);
        this.item = (GameState) item;
        positionText.setText("#" + this.item.getRank());
        nameText.setText(this.item.getTitle());
        winsNameText.setText(this.item.getTitle());
        maxWinsText.setText(AppHelper.formatDecimal("#.#", this.item.getScore()));
        currentSeriText.setText(AppHelper.formatDecimal("#.#", this.item.getCurrentSeri()));
        // trendIcon is shown only for an upward trend.
        trendIcon.setVisibility(this.item.isUpTrend() ? View.VISIBLE : View.GONE);
        // Rows in seri mode show the seri holder and hide the wins name; otherwise the reverse.
        // Exactly one of the two is visible.
        currentSeriHolder.setVisibility(this.item.isSeriMode() ? View.VISIBLE : View.GONE);
        winsNameText.setVisibility(!this.item.isSeriMode() ? View.VISIBLE : View.GONE);
        // The locked row gets the user shape; others get the standard row shape.
        if (this.item.isLocked()) {
            tierView.setBackground(AppHelper.getDrawable(R.drawable.shape_row_user));
        } else {
            tierView.setBackground(AppHelper.getDrawable(R.drawable.shape_leaderboard_row));
        }

        // For example, 3 lives gives "x3". The span shrinks only the leading "x" to 70%.
        String lives = String.format("x%s", this.item.getLives());
        SpannableString spannable = new SpannableString(lives);
        spannable.setSpan(new RelativeSizeSpan(.7f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        livesText.setText(spannable);

        livesText.setVisibility(this.item.isAlive() ? View.VISIBLE : View.GONE);
        livesIcon.setImageResource(this.item.hasLivesLeft() ?
                R.drawable.ic_leaderboard_life : R.drawable.ic_leaderboard_lost_life);
        // The icon copies the label's visibility, so both hide for players who are not alive.
        livesIcon.setVisibility(livesText.getVisibility());

        // Must run after setBackground so the tint lands on the newly set drawable. Both shapes
        // must be GradientDrawables, or the cast fails.
        setTierColor((GradientDrawable) tierView.getBackground(), this.item.getNextIndex());
    }
}
