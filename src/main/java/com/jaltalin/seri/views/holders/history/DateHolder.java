package com.jaltalin.seri.views.holders.history;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.seri.callbacks.HistoryCallback;
import com.jaltalin.seri.models.screens.history.items.DateItem;
import com.jaltalin.seri.models.screens.history.items.HistoryItem;
import com.jaltalin.seri.views.contracts.holders.HistoryBindable;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Day navigation row. The arrows step one day and tapping the date opens a picker.
 */
public class DateHolder extends HistoryHolder implements View.OnClickListener, HistoryBindable {
    private DateItem dateItem;
    private HistoryCallback callback;
    private TextView dateTextView;
    private ImageView leftArrow;
    private ImageView rightArrow;

    public DateHolder(View view, HistoryCallback callback) {
        super(view);
        this.callback = callback;
        dateTextView = (TextView) view.findViewById(R.id.tv_date);
        leftArrow = (ImageView) view.findViewById(R.id.ib_left_arrow);
        rightArrow = (ImageView) view.findViewById(R.id.ib_right_arrow);
        dateTextView.setOnClickListener(this);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
    }

    @Override
    public void bind(HistoryItem item) {
        super.bind(item);
        // Re-enables both arrows, which a click disables until the next bind.
        leftArrow.setEnabled(true);
        rightArrow.setEnabled(true);
        dateItem = (DateItem) item;
        // Values 0, 1 and 2 prefix today, yesterday or tomorrow. Any other value shows the label
        // alone.
        switch (dateItem.getRelativeDay()) {
            case 0:
                dateTextView.setText(AppHelper.getString(R.string.seri___today) + ", " + dateItem.getLabel());
                break;
            case 1:
                dateTextView.setText(AppHelper.getString(R.string.seri___yesterday) + ", " + dateItem.getLabel());
                break;
            case 2:
                dateTextView.setText(AppHelper.getString(R.string.seri___tomorrow) + ", " + dateItem.getLabel());
                break;
            default:
                dateTextView.setText(dateItem.getLabel());
                break;
        }
        // INVISIBLE rather than GONE keeps the date text centred when an arrow is hidden.
        leftArrow.setVisibility(dateItem.isFirstDay() ? View.INVISIBLE : View.VISIBLE);
        rightArrow.setVisibility(dateItem.isLastDay() ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ib_left_arrow) {
            // Hidden arrows can't be tapped, but this check also stops stepping past the range.
            if (dateItem.isFirstDay()) {
                return;
            }
            callback.onDayChanged(false);
            // Disabling the arrow blocks repeated taps until the row is bound again.
            view.setEnabled(false);
        } else if (id == R.id.ib_right_arrow) {
            if (dateItem.isLastDay()) {
                return;
            }
            callback.onDayChanged(true);
            view.setEnabled(false);
        } else if (id == R.id.tv_date) {
            showDatePicker(view);
        }
    }

    private void showDatePicker(View view) {
        final DatePicker datePicker = new DatePicker(view.getContext());
        datePicker.setCalendarViewShown(false);
        // The item time is split into year, month and day in the device time zone.
        Date date = new Date(dateItem.getTime());
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.setMaxDate(callback.getMaxDate());
        datePicker.setMinDate(callback.getMinDate());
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
                DateHolder.this.callback.onDateSelected(selected.getTimeInMillis());
            }
        });
        builder.setNegativeButton(R.string.seri___cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
