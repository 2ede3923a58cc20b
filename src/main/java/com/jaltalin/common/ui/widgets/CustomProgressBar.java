/*
 * ProgressBar that turns off clicking and clears any touch listener in each constructor. It can
 * also be asked to rerun its size-change handling.
 */
package com.jaltalin.common.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CustomProgressBar extends ProgressBar {

    public CustomProgressBar(Context context) {
        super(context);
        configure();
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configure();
    }

    /**
     * Calls onSizeChanged with the current size and an old size of 0 by 0, so the bar reruns its
     * size-dependent setup as if it had just been laid out.
     */
    public void refreshLayout() {
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    /**
     * The lint suppression covers clearing the touch listener without a matching performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void configure() {
        setClickable(false);
        setOnTouchListener(null);
    }
}
