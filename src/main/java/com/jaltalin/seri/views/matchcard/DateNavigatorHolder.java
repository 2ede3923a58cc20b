/*
 * Shows the current day of a range in a navigation row and turns taps into SeriPresenter calls.
 * The arrows ask the presenter to step the calendar back or forward, and the date opens a
 * DatePicker dialog whose choice is sent back as a UTC-midnight timestamp. bind stores the
 * IndexedStage that onClick and showDatePicker read later, so clicks depend on a prior bind. Each
 * arrow disables itself after a tap and only the next bind enables it again, so repeat stepping
 * waits for the presenter to rebind the row.
 */
package com.jaltalin.seri.views.matchcard;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.seri.models.items.IndexedStage;
import com.jaltalin.seri.models.items.StageBase;
import com.jaltalin.seri.presenters.SeriPresenter;
import com.jaltalin.seri.views.holders.history.HistoryHolder;
import com.jaltalin.seri.views.listeners.BindListenerCompact;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Day navigation row. The arrows step one day and tapping the date opens a picker.
 */
public class DateNavigatorHolder extends HistoryHolder implements View.OnClickListener, BindListenerCompact {
    /**
     * Item from the last bind; onClick reads its first and last flags and showDatePicker reads its
     * timestamp.
     */
    private IndexedStage dateItem;
    private SeriPresenter callback;
    private TextView dateTextView;
    private ImageView leftArrow;
    private ImageView rightArrow;

    public DateNavigatorHolder(View view, SeriPresenter callback) {
        super(view);
        this.callback = callback;
        dateTextView = (TextView) view.findViewById(R.id.tv_date);
        leftArrow = (ImageView) view.findViewById(R.id.ib_left_arrow);
        rightArrow = (ImageView) view.findViewById(R.id.ib_right_arrow);
        // One listener serves all three views, and onClick tells them apart by view ID.
        dateTextView.setOnClickListener(this);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
    }

    @Override
    public void bind(StageBase item) {
        super.bind(item);
        // Re-enables both arrows, which a click disables until the next bind.
        leftArrow.setEnabled(true);
        rightArrow.setEnabled(true);
        // The cast means only IndexedStage items may be bound here.
        dateItem = (IndexedStage) item;
        // Values 0, 1 and 2 prefix today, yesterday or tomorrow. Any other value shows the label
        // alone.
        switch (dateItem.getRelativeDay()) {
            case 0:
                dateTextView.setText(AppHelper.getString(R.string.seri___today) + ", " + dateItem.getTitle());
                break;
            case 1:
                dateTextView.setText(AppHelper.getString(R.string.seri___yesterday) + ", " + dateItem.getTitle());
                break;
            case 2:
                dateTextView.setText(AppHelper.getString(R.string.seri___tomorrow) + ", " + dateItem.getTitle());
                break;
            default:
                dateTextView.setText(dateItem.getTitle());
                break;
        }
        // INVISIBLE rather than GONE keeps the date text centred when an arrow is hidden.
        leftArrow.setVisibility(dateItem.isFirst() ? View.INVISIBLE : View.VISIBLE);
        rightArrow.setVisibility(dateItem.isLast() ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ib_left_arrow) {
            // Hidden arrows can't be tapped, but this check also stops stepping past the range.
            if (dateItem.isFirst()) {
                return;
            }
            // The boolean is all that tells the presenter which arrow was tapped: true for left,
            // false for right.
            callback.navigateCalendar(true);
            // Disabling the arrow blocks repeated taps until the row is bound again.
            view.setEnabled(false);
        } else if (id == R.id.ib_right_arrow) {
            if (dateItem.isLast()) {
                return;
            }
            callback.navigateCalendar(false);
            view.setEnabled(false);
        } else if (id == R.id.tv_date) {
            showDatePicker(view);
        }
    }

    private void showDatePicker(View view) {
        // A new picker and dialog are built on each tap, so nothing from an earlier dialog carries
        // over.
        final DatePicker datePicker = new DatePicker(view.getContext());
        // Keeps only the picker's spinner fields and hides the calendar view beside them.
        datePicker.setCalendarViewShown(false);
        // The item time is split into year, month and day in the device time zone.
        Date date = new Date(dateItem.getTimestamp());
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // Calendar.MONTH is zero-based, as DatePicker expects, so the month passes through
        // unchanged: a March timestamp gives 2 to both.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // Both bounds come from the presenter's active window in milliseconds; the picker clamps
        // its shown date into them, so an item time outside the window shows at the nearest end.
        datePicker.setMaxDate(callback.getActiveTo());
        datePicker.setMinDate(callback.getActiveFrom());
        // The light, no-action-bar device theme gives the dialog no title bar above the picker.
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(),
                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        builder.setView(datePicker);
        builder.setPositiveButton(R.string.seri___ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The selected day is reported as midnight UTC
                GregorianCalendar selected = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(),
                        datePicker.getDayOfMonth(), 0, 0, 0);
                // This must come before getTimeInMillis. The fields set above are then read in UTC
                // rather than the device zone.
                selected.setTimeZone(TimeZone.getTimeZone("UTC"));
                // For example, picking 5 March sends 00:00 UTC on 5 March on every device, not the
                // device's local midnight.
                DateNavigatorHolder.this.callback.selectCalendarDate(selected.getTimeInMillis());
            }
        });
        // Cancel only closes the dialog; the presenter is not told.
        builder.setNegativeButton(R.string.seri___cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // show both creates and displays the dialog; the holder keeps no reference to it.
        builder.show();
    }
}
