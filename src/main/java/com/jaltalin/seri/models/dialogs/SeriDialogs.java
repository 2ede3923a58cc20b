/*
 * Shows the app's styled alert dialogs from an integer type code. The showDialog overloads fill
 * missing arguments with null or -1 and all end in the full version, which turns the code into a
 * title, message, button texts and a colour type, then calls showConfigurableDialog. That method
 * wraps the caller's view in a non-cancelable AlertDialog, sets the icon, texts and buttons by
 * looking up fixed view ids, staggers bounce animations when the dialog appears, and shows it
 * unless the activity is finishing. Button clicks dismiss the dialog before running the optional
 * confirm or cancel Runnable.
 */
package com.jaltalin.seri.models.dialogs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;

/**
 * Holds only static helpers and no state; each call builds a new dialog from the view it is given.
 */
public class SeriDialogs {

    /**
     * The overloads form a chain: this one passes null for param, the next null for name, then -1
     * for life, then -1 for place. Use the shorter forms only for types that don't read those
     * values.
     */
    public static AlertDialog showDialog(final View view, final int type, final Runnable confirmAction, final Runnable cancelAction) {
        return showDialog(view, type, null, confirmAction, cancelAction);
    }

    public static AlertDialog showDialog(final View view, final int type, String param, final Runnable confirmAction, final Runnable cancelAction) {
        return showDialog(view, type, param, null, confirmAction, cancelAction);
    }

    public static AlertDialog showDialog(final View view, final int type, String param, String name, final Runnable confirmAction, final Runnable cancelAction) {
        return showDialog(view, type, param, name, -1, confirmAction, cancelAction);
    }

    public static AlertDialog showDialog(final View view, final int type, String param, String name, int life, final Runnable confirmAction, final Runnable cancelAction) {
        return showDialog(view, type, param, name, life, -1, confirmAction, cancelAction);
    }

    /**
     * param is read by types 4, 5, 7, 8, 17 and 29, name by 6, 7 and 17, life by 4 and 17, and
     * place only by 17.
     */
    public static AlertDialog showDialog(final View view, final int type, String param, String name, int life, int place, final Runnable confirmAction, final Runnable cancelAction) {

        // setup texts and buttons

        final int colorType;
        String title = null;
        String message = null;
        String confirmButton = null;
        String cancelButton = null;

        // Covers the thirty codes 0 to 29; any other value reaches default, which leaves every
        // text null and uses colour type 0. colorType is final with no initializer, so each
        // branch, default included, must assign it exactly once for the code to compile.
        switch (type) {
            case 0:
                title = AppHelper.getString(R.string.seri___dialog_choice_confirm_title);
                message = AppHelper.getString(R.string.seri___dialog_choice_confirm_message);
                confirmButton = AppHelper.getString(R.string.seri___dialog_ok);
                colorType = 0;
                break;
            case 1:
                title = AppHelper.getString(R.string.seri___dialog_error_title);
                message = AppHelper.getString(R.string.seri___dialog_error_message);
                confirmButton = AppHelper.getString(R.string.seri___dialog_ok);
                colorType = 1;
                break;
            case 2:
                title = AppHelper.getString(R.string.seri___dialog_warning_login_title);
                message = AppHelper.getString(R.string.seri___dialog_warning_login_message);
                confirmButton = AppHelper.getString(R.string.seri___login);
                colorType = 2;
                break;
            case 3:
                title = AppHelper.getString(R.string.seri___dialog_choice_change_title);
                message = AppHelper.getString(R.string.seri___dialog_choice_change_message);
                confirmButton = AppHelper.getString(R.string.seri___dialog_change_answer);
                // Only cases 3, 5, 6, 11 and 27 set a cancel text; the rest leave it null, so
                // their cancel button is hidden.
                cancelButton = AppHelper.getString(R.string.seri___cancel);
                colorType = 3;
                break;
            case 4:
                // param fills the title and life the message. Through the shorter overloads life
                // would be -1, so callers of this type must pass it.
                title = String.format(AppHelper.getString(R.string.seri___dialog_confirm_group_creation_title), param);
                message = String.format(AppHelper.getString(R.string.seri___dialog_confirm_group_creation_message), life);
                confirmButton = AppHelper.getString(R.string.seri___dialog_ok);
                colorType = 0;
                break;
            case 5:
                title = String.format(AppHelper.getString(R.string.seri___dialog_delete_group_title), param);
                message = AppHelper.getString(R.string.seri___dialog_delete_group_message);
                confirmButton = AppHelper.getString(R.string.seri___dialog_delete);
                cancelButton = AppHelper.getString(R.string.seri___cancel);
                colorType = 3;
                break;
            case 6:
                // This title is filled from name, not param.
                title = String.format(AppHelper.getString(R.string.seri___dialog_delete_player_title), name);
                message = AppHelper.getString(R.string.seri___dialog_delete_player_message);
                confirmButton = AppHelper.getString(R.string.seri___dialog_delete);
                cancelButton = AppHelper.getString(R.string.seri___cancel);
                colorType = 3;
                break;
            case 7:
                // The title takes name, then param. No message is set, so the message view is
                // hidden.
                title = String.format(AppHelper.getString(R.string.seri___dialog_delete_player_confirmation), name, param);
                confirmButton = AppHelper.getString(R.string.seri___dialog_ok);
                colorType = 0;
                break;
            case 8:
                title = String.format(AppHelper.getString(R.string.seri___dialog_delete_group_confirmation), param);
                confirmButton = AppHelper.getString(R.string.seri___dialog_ok);
                colorType = 0;
                break;
            case 9:
                title = AppHelper.getString(R.string.seri___dialog_error_title);
                message = AppHelper.getString(R.string.seri___dialog_max_number_join_message);
                confirmButton = AppHelper.getString(R.string.seri___dialog_ok);
                colorType = 1;
                break;
            case 10:
                title = AppHelper.getString(R.string.seri___dialog_pending_question_title);
                message = AppHelper.getString(R.string.seri___dialog_pending_question_locked_message);
                confirmButton = AppHelper.getString(R.string.seri___dialog_ok);
                colorType = 1;
                break;
            case 11:
                // Even with no arguments, String.format still parses the string, so a literal
                // percent sign in this resource must be written as %%.
                title = String.format(AppHelper.getString(R.string.seri___dialog_leave_group_title));
                message = null;
                confirmButton = AppHelper.getString(R.string.seri___dialog_ok);
                cancelButton = AppHelper.getString(R.string.seri___cancel);
                colorType = 3;
                break;
            case 12:
                title = String.format(AppHelper.getString(R.string.seri___dialog_successful_group_leave));
                confirmButton = AppHelper.getString(R.string.seri___dialog_ok);
                colorType = 0;
                break;
            case 13:
                title = String.format(AppHelper.getString(R.string.seri___dialog_lb_no_players));
                message = null;
                confirmButton = AppHelper.getString(R.string.seri___dialog_ok);
                colorType = 2;
                break;
            case 14:
                title = AppHelper.getString(R.string.seri___dialog_lost_life_title);
                message = AppHelper.getString(R.string.seri___dialog_lost_life_msg);
                confirmButton = AppHelper.getString(R.string.seri___dialog_ok);
                colorType = 4;
                break;
            case 15:
                title = AppHelper.getString(R.string.seri___dialog_lock_title);
                message = AppHelper.getString(R.string.seri___dialog_schedule_msg);
                confirmButton = AppHelper.getString(R.string.seri___dialog_ok);
                colorType = 4;
                break;
            case 16:
                title = AppHelper.getString(R.string.seri___dialog_lock_title);
                message = AppHelper.getString(R.string.seri___dialog_settle_msg);
                confirmButton = AppHelper.getString(R.string.seri___dialog_ok);
                colorType = 4;
                break;
            case 17:
                title = String.format(AppHelper.getString(R.string.seri___dialog_prize_title), param);
                // name must hold a numeric string here or parseInt throws NumberFormatException;
                // life is the total it is compared with.
                int correct = Integer.parseInt(name);
                int total = life;
                // For example, name "7", life 10 and place 2: the counts differ and isSeriPrize(2)
                // is true, so seri___dialog_prize_msg gets "7", 10, the max_wins label and param.
                // With name "10" and life 10, the same-position string is used and life is left
                // out.
                if (correct != total) {
                    int resource = isSeriPrize(place) ? R.string.seri___dialog_prize_msg : R.string.seri___dialog_prize_group_msg;
                    message = String.format(AppHelper.getString(resource), name, life, getMaxLabel(place), param);
                } else {
                    int resource = isSeriPrize(place) ? R.string.seri___dialog_prize_same_pos_msg : R.string.seri___dialog_prize_group_same_pos_msg;
                    message = String.format(AppHelper.getString(resource), name, getMaxLabel(place), param);
                }
                confirmButton = AppHelper.getString(R.string.seri___dialog_ok);
                colorType = 4;
                break;
            case 18:
                title = AppHelper.getString(R.string.seri___dialog_error_title);
                message = AppHelper.getString(R.string.seri___dialog_no_internet_message);
                confirmButton = AppHelper.getString(R.string.seri___dialog_ok);
                colorType = 1;
                break;
            case 19:
                title = AppHelper.getString(R.string.seri___dialog_same_group_name);
                message = null;
                confirmButton = AppHelper.getString(R.string.seri___dialog_ok);
                colorType = 2;
                break;
            case 20:
                title = AppHelper.getString(R.string.seri___dialog_wrong_join_code);
                message = null;
                confirmButton = AppHelper.getString(R.string.seri___dialog_ok);
                colorType = 1;
                break;
            case 21:
                title = AppHelper.getString(R.string.seri___dialog_phone_resent);
                message = null;
                confirmButton = AppHelper.getString(R.string.seri___dialog_ok);
                colorType = 0;
                break;
            case 22:
                title = AppHelper.getString(R.string.seri___dialog_email_resent);
                message = null;
                confirmButton = AppHelper.getString(R.string.seri___dialog_ok);
                colorType = 0;
                break;
            case 23:
                title = AppHelper.getString(R.string.seri___dialog_pass_change);
                message = null;
                confirmButton = AppHelper.getString(R.string.seri___dialog_ok);
                colorType = 0;
                break;
            case 24:
                title = AppHelper.getString(R.string.seri___dialog_pass_reset);
                message = null;
                confirmButton = AppHelper.getString(R.string.seri___dialog_ok);
                colorType = 0;
                break;
            case 25:
                title = AppHelper.getString(R.string.seri___dialog_reset_error);
                message = null;
                confirmButton = AppHelper.getString(R.string.seri___dialog_ok);
                colorType = 1;
                break;
            case 26:
                title = AppHelper.getString(R.string.seri___dialog_existing_values);
                message = null;
                confirmButton = AppHelper.getString(R.string.seri___dialog_ok);
                colorType = 1;
                break;
            case 27:
                title = AppHelper.getString(R.string.seri___dialog_use_life_title);
                message = AppHelper.getString(R.string.seri___dialog_use_life_msg);
                confirmButton = AppHelper.getString(R.string.generic___yes);
                cancelButton = AppHelper.getString(R.string.seri___dialog_not_now);
                colorType = 3;
                break;
            case 28:
                // The title's placeholder is filled with the seri___streak string, not with a
                // caller value.
                title = String.format(AppHelper.getString(R.string.seri___dialog_successful_life_title), AppHelper.getString(R.string.seri___streak));
                message = AppHelper.getString(R.string.seri___leaderboard_info);
                confirmButton = AppHelper.getString(R.string.seri___dialog_ok);
                colorType = 0;
                break;
            case 29:
                title = AppHelper.getString(R.string.seri___dialog_life_info_title);
                // param must be a numeric string, or parseInt throws. Zero gets its own string.
                // Other counts pick a plural form by quantity, which getQuantityString also fills
                // in with the count.
                if (Integer.parseInt(param) == 0) {
                    message = AppHelper.getString(R.string.seri___dialog_life_info_msg_zero);
                } else {
                    int resource = R.plurals.seri___dialog_life_info_msg;
                    message = String.format(AppHelper.getQuantityString(resource, Integer.parseInt(param)), param);
                }
                confirmButton = AppHelper.getString(R.string.seri___dialog_ok);
                colorType = 4;
                break;
            default:
                colorType = 0;
                break;
        }

        // Every case ends here. Texts may still be null: setMessage hides a null message, and a
        // null button text hides the cancel button.
        return showConfigurableDialog(view, colorType, title, message, confirmButton, cancelButton, confirmAction, cancelAction);
    }

    /**
     * Maps place to a label: 1 and 3 give seri___max_seri, while 2 and any other value, including
     * the default -1, give seri___max_wins.
     */
    private static String getMaxLabel(int type) {
        switch (type) {
            case 1:
                return AppHelper.getString(R.string.seri___max_seri);
            case 2:
                return AppHelper.getString(R.string.seri___max_wins);
            case 3:
                return AppHelper.getString(R.string.seri___max_seri);
            default:
                return AppHelper.getString(R.string.seri___max_wins);
        }
    }

    /**
     * Only places 1 and 2 count as seri prizes; 3, -1 and any other value pick the group strings
     * in case 17.
     */
    private static boolean isSeriPrize(int type) {
        switch (type) {
            case 1:
                return true;
            case 2:
                return true;
            case 3:
                return false;
            default:
                return false;
        }
    }

    /**
     * view must contain the ids iv_dialog, ll_text_holder, btn_confirm, btn_cancel,
     * tv_dialog_title and tv_dialog_message, since the views found by these ids are used without a
     * null check.
     */
    public static AlertDialog showConfigurableDialog(final View view, final int colorType, String title, String message, String confirmButton, String cancelButton, final Runnable confirmAction, final Runnable cancelAction) {

        // Returns null without building anything when the view has no context, so callers must
        // allow for a null result.
        if (view.getContext() == null) return null;

        // setup dialog

        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setView(view);
        // Back presses and taps outside don't close the dialog; only the buttons call dismiss.
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();
        // The window exists once create() has run, so it is sized before show. It spans the full
        // height at content width, anchored at the top, and its transparent background leaves only
        // the caller's view visible.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.TOP);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The animations start in onShow, so they run once the dialog is visible. Cascades 1 to 4
        // give start offsets of 200, 400, 600 and 800 ms: icon, then text, then confirm, then
        // cancel.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                animateIcon(view.findViewById(R.id.iv_dialog), 1);
                animateIcon(view.findViewById(R.id.ll_text_holder), 2);
                animateIcon(view.findViewById(R.id.btn_confirm), 3);
                animateIcon(view.findViewById(R.id.btn_cancel), 4);
            }
        });

        // setup image

        setIconImage(view, colorType);

        // setup texts

        setTitle(view, title);
        setMessage(view, message);

        // setup buttons

        setupConfirmButton(view, colorType, confirmButton, confirmAction, dialog);
        // Cancel is wired after confirm. When its text is empty the button is hidden, but onShow
        // still animates it.
        setupCancelButton(view, colorType, cancelButton, cancelAction, dialog);

        // show

        if (!((AppCompatActivity) view.getContext()).isFinishing()) {
            // The cast requires the view's context to be an AppCompatActivity. If that activity is
            // finishing, the dialog is built and returned but never shown.
            dialog.show();
        }

        return dialog;
    }

    /**
     * Scales from zero to full size around the view's centre over 600 ms, starting cascade × 200
     * ms late, so cascade 3 waits 600 ms. setFillAfter keeps the full size once the bounce ends.
     */
    private static void animateIcon(View view, int cascade) {
        ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(600);
        scale.setStartOffset(cascade * 200);
        BounceInterpolator interpolator = new BounceInterpolator();
        scale.setInterpolator(interpolator);
        scale.setFillAfter(true);
        view.startAnimation(scale);
    }

    /**
     * Colour types 0, 1, 2 and 4 have their own icons; 3 and any other value fall through to
     * ic_thinking.
     */
    private static void setIconImage(View view, int colorType) {
        ImageView imageView = view.findViewById(R.id.iv_dialog);
        switch (colorType) {
            case 0:
                imageView.setImageResource(R.drawable.ic_check);
                break;
            case 1:
                imageView.setImageResource(R.drawable.ic_cancel);
                break;
            case 2:
                imageView.setImageResource(R.drawable.ic_warn);
                break;
            case 4:
                imageView.setImageResource(R.drawable.ic_dialog_info);
                break;
            default:
                imageView.setImageResource(R.drawable.ic_thinking);
                break;
        }
    }

    private static void setTitle(View view, String title) {
        TextView textView = view.findViewById(R.id.tv_dialog_title);
        textView.setText(title);
    }

    /**
     * A null or empty message hides the text view with GONE rather than leaving a blank line;
     * nothing here makes it visible again.
     */
    private static void setMessage(View view, String message) {
        TextView textView = view.findViewById(R.id.tv_dialog_message);
        if (AppHelper.isNotEmpty(message)) {
            textView.setText(message);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * The confirm button is always shown and styled; a null buttonText leaves it blank.
     */
    private static void setupConfirmButton(View view, final int colorType, String buttonText, final Runnable confirmAction, final AlertDialog dialog) {
        AppCompatButton button = view.findViewById(R.id.btn_confirm);
        styleButton(button, colorType);
        button.setText(buttonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the action runs after this dialog closes; a null action
                // just dismisses.
                dialog.dismiss();
                if (confirmAction != null) {
                    confirmAction.run();
                }
            }
        });
    }

    private static void setupCancelButton(View view, int colorType, String buttonText, final Runnable cancelAction, final AlertDialog dialog) {
        AppCompatButton button = view.findViewById(R.id.btn_cancel);
        // Empty or null text hides the button and skips both the styling and the click listener.
        if (!AppHelper.isNotEmpty(buttonText)) {
            button.setVisibility(View.GONE);
        } else {
            styleButton(button, colorType);
            button.setText(buttonText);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (cancelAction != null) {
                        cancelAction.run();
                    }
                }
            });
        }
    }

    /**
     * Only colour types 0, 1 and 2 get their own shapes; 3, 4 and any other value share
     * type_button_selected, so colour type 4 pairs the ic_dialog_info icon with that default
     * shape.
     */
    private static void styleButton(AppCompatButton button, int color) {
        switch (color) {
            case 0:
                button.setBackground(AppHelper.getDrawable(R.drawable.shape_confirm_button));
                break;
            case 1:
                button.setBackground(AppHelper.getDrawable(R.drawable.shape_cancel_button));
                break;
            case 2:
                button.setBackground(AppHelper.getDrawable(R.drawable.shape_warning_button));
                break;
            default:
                button.setBackground(AppHelper.getDrawable(R.drawable.type_button_selected));
                break;
        }
    }
}
