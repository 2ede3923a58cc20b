/*
 * Builds 350 ms alpha animations that fade a view in or out and run optional callbacks at start
 * and end; startFade creates one and starts it immediately.
 */
package com.jaltalin.common.helpers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public final class FadeAnimator {

    public static Animator createFadeAnimator(final View view, final boolean fadeIn, final Runnable startAction, final Runnable endAction) {
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(view, "alpha", fadeIn ? 0f : 1f, fadeIn ? 1f : 0f);
        fadeAnimator.setDuration(350);
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // For a fade-in, alpha is set to 0 before startAction runs, so the action sees the
                // view already transparent.
                if (fadeIn) {
                    view.setAlpha(0f);
                }
                if (startAction != null) {
                    startAction.run();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A faded-out view is removed from layout with GONE. Alpha is reset to 1 in both
                // cases, so a later fade-in or a plain setVisibility(VISIBLE) shows the view fully
                // opaque.
                if (!fadeIn) {
                    view.setVisibility(View.GONE);
                }else{
                    view.setVisibility(View.VISIBLE);
                }
                view.setAlpha(1f);
                if (endAction != null) {
                    endAction.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return fadeAnimator;
    }


    public static void startFade(final View view, final boolean show, final Runnable startAction, final Runnable endAction) {
        createFadeAnimator(view, show, startAction, endAction).start();
    }
}
