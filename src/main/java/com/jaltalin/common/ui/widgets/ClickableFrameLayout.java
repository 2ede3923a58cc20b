/*
 * FrameLayout that is clickable from construction and draws the theme's selectable item background
 * as its foreground, so touch feedback appears over its children. Every constructor calls its
 * super constructor first and then setupForeground, because the context and theme are needed to
 * resolve the drawable.
 */
package com.jaltalin.common.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ClickableFrameLayout extends FrameLayout {

    public ClickableFrameLayout(Context context) {
        super(context);
        setupForeground();
    }

    public ClickableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupForeground();
    }

    public ClickableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupForeground();
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21, so this constructor may
     * be called only on those versions.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ClickableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupForeground();
    }

    private void setupForeground() {
        setClickable(true);
        int[] attrs = new int[] {android.R.attr.selectableItemBackground};
        // Resolves the attribute against the context's theme. Index 0 matches the single entry in
        // attrs.
        TypedArray ta = getContext().obtainStyledAttributes(attrs);
        Drawable drawableFromTheme = ta.getDrawable(0);
        // The TypedArray goes back to the framework once the drawable has been read from it, so it
        // is not touched afterwards.
        ta.recycle();

        setForeground(drawableFromTheme);
    }
}
