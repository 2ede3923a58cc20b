/*
 * ProgressBar subclass that owns a Paint, which both constructors set to black.
 */
package com.jaltalin.common.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class TextProgressBar extends ProgressBar {
    /**
     * Created when the field is initialised, so it exists before either constructor body sets its
     * color.
     */
    private Paint paint  = new Paint();

    public TextProgressBar(Context context) {
        super(context);
        paint.setColor(Color.BLACK);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
    }
}
