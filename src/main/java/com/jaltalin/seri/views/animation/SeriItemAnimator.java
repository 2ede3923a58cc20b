package com.jaltalin.seri.views.animation;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.jaltalin.seri.views.holders.RankViewHolder;
import com.jaltalin.seri.views.holders.rows.TieredRowHolder;

/**
 * Item animator for rank rows. Every holder passed in must be a RankViewHolder, or the casts
 * throw.
 */
public class SeriItemAnimator
        extends SimpleItemAnimator {

    private int addDelay;
    private int removeDelay;
    private int addDuration;
    private int removeDuration;
    private int animationStyle;
    /**
     * Replaced on every call, so it only holds the latest animation.
     */
    private Animation currentAnimation;

    public SeriItemAnimator(int addDuration,
                            int removeDuration,
                            int addDelay,
                            int removeDelay,
                            int animationStyle) {
        this.addDelay = addDelay;
        this.removeDelay = removeDelay;
        this.addDuration = addDuration;
        this.removeDuration = removeDuration;
        this.animationStyle = animationStyle;
    }

    @Override
    public boolean animateRemove(final RecyclerView.ViewHolder viewHolder) {
        // Disappearing path. It returns false, while animateAdd returns true.
        animateItemView((RankViewHolder) viewHolder, false, new Runnable() {
            @Override
            public void run() {
                dispatchRemoveFinished(viewHolder);
            }
        });
        return false;
    }

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        animateItemView((RankViewHolder) holder, true, new Runnable() {
            @Override
            public void run() {
                dispatchAddFinished(holder);
            }
        });
        return true;
    }

    /**
     * finished runs when the animation ends; it reports the holder to the RecyclerView, which only
     * then recycles it (and drops a removed row).
     */
    private void animateItemView(final RankViewHolder holder, boolean isAppearing, final Runnable finished) {
        prepareAnimation(isAppearing);
        currentAnimation.setDuration(isAppearing ? addDuration : removeDuration);
        // The offset grows with rank to stagger rows: a delay of 40 ms starts rank 3 at 120 ms.
        currentAnimation.setStartOffset((isAppearing ? addDelay : removeDelay) * holder.getRank());
        // Keeps the end state, so a row slid out stays out of sight until it is handed back below.
        currentAnimation.setFillAfter(true);
        currentAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The end state is dropped before the holder is handed back, so a recycled row
                // shows in place when it is reused.
                holder.itemView.clearAnimation();
                finished.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        holder.itemView.startAnimation(currentAnimation);
    }

    private void prepareAnimation(boolean isAppearing) {
        // Style 1 scales the item, any other style slides it horizontally
        if (animationStyle == 1) {
            currentAnimation = new ScaleAnimation(
                    isAppearing ? 0f : 1f, isAppearing ? 1f : 0f,
                    isAppearing ? 0f : 1f, isAppearing ? 1f : 0f,
                    Animation.RELATIVE_TO_SELF, .5f,
                    Animation.RELATIVE_TO_SELF, .5f
            );
        } else {
            // Appearing rows slide in from two widths to the right. Disappearing rows slide out
            // two widths to the left.
            currentAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, isAppearing ? 2f : 0f, TranslateAnimation.RELATIVE_TO_SELF, isAppearing ? 0f : -2f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0
            );
        }
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        // Moves are not animated: the row is reported finished at once.
        dispatchMoveFinished(holder);
        return false;
    }

    @Override
    public boolean animateChange(final RecyclerView.ViewHolder holder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {
        // Tiered rows are not given a change animation: both holders are reported finished at once.
        if(holder instanceof TieredRowHolder){
            dispatchChangeFinished(holder, true);
            if (newHolder != null && newHolder != holder) {
                dispatchChangeFinished(newHolder, false);
            }
            return false;
        } else {
            // The old holder shrinks over 50 ms while the new one grows over 200 ms.
            animateChangeItem(holder, false);
            animateChangeItem(newHolder, true);
            return true;
        }
    }

    private void animateChangeItem(final RecyclerView.ViewHolder viewHolder, final boolean isVisible){
        currentAnimation = new ScaleAnimation(
                isVisible ? 0f : 1f, isVisible ? 1f : 0f,
                isVisible ? 0f : 1f, isVisible ? 1f : 0f,
                Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f
        );
        currentAnimation.setDuration(isVisible ? 200 : 50);
        currentAnimation.setFillAfter(true);
        currentAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When each scale ends, the row runs the add or remove animation with the same
                // flag: the old row slides out, the new one slides in. Both holders must therefore
                // be RankViewHolder. The holder is reported finished when that second animation
                // ends.
                animateItemView((RankViewHolder) viewHolder, isVisible, new Runnable() {
                    @Override
                    public void run() {
                        dispatchChangeFinished(viewHolder, !isVisible);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        viewHolder.itemView.startAnimation(currentAnimation);
    }

    @Override
    public void runPendingAnimations() {
        // Ignore
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder viewHolder) {
        // Ignore
    }

    @Override
    public void endAnimations() {
        // Ignore
    }

    @Override
    public boolean isRunning() {
        return false;
    }
}
