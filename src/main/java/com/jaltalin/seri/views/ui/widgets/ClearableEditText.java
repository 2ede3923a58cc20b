/*
 * A single private updateState call keeps two things in step with whether the text has non-blank
 * content: the linked view's enabled state and a clear icon at the field's end. It runs at
 * construction, after every text change and when a button is linked. A touch override empties the
 * field when a release lands on that icon, and the text watcher then runs updateState again. The
 * editor-action listener runs the optional Runnable for the done key.
 */
package com.jaltalin.seri.views.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.betano.strike.R;

/**
 * Text field with a linked button that is enabled only while the field holds text, a clear icon at
 * its end that empties the field when tapped, and an optional action for the keyboard's done key.
 */
public class ClearableEditText extends AppCompatEditText {

    /**
     * Null until setButton is called; updateState skips it while null.
     */
    private View button;
    /**
     * While null, the done key falls through to the default editor handling.
     */
    private Runnable runnableOnDone;

    public ClearableEditText(Context context) {
        super(context);
        // All three constructors call init, so the watcher and action listener exist however the
        // view is created or inflated.
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateState();
            }
        });
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE && runnableOnDone != null) {
                    runnableOnDone.run();
                    // Returning true consumes the action. Any other action, or done with no
                    // Runnable set, returns false and is left to the default handling.
                    return true;
                }
                return false;
            }
        });
        // Runs once so the icon and any later button match text already set from XML attributes by
        // the super constructor.
        updateState();
    }

    public void setButton(View button) {
        this.button = button;
        updateState();
    }

    public void setRunnableOnDone(Runnable runnableOnDone) {
        this.runnableOnDone = runnableOnDone;
    }

    private void updateState() {
        // Trimmed, so text of only spaces counts as empty: it disables the button and shows no
        // clear icon.
        boolean hasText = getText() != null && !getText().toString().trim().isEmpty();
        if (button != null) {
            button.setEnabled(hasText);
        }
        // Resource 0 means no drawable. Only the right slot is ever given one, and each call
        // replaces any right drawable from the layout.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, hasText ? R.drawable.ic_clear : 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap that ends on the clear icon empties the field.
        Drawable clearIcon = getCompoundDrawables()[2];
        // Only x is checked, so the hit area is a full-height band as wide as the icon, just
        // inside the right padding. For example, a 300px field with 20px right padding and a 48px
        // icon clears on any release at x of 232 or more.
        if (clearIcon != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
            // Clearing edits the Editable in place, which fires afterTextChanged and so hides the
            // icon and disables the button.
            getText().clear();
            // Returning true keeps this release from reaching the base touch handling.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
