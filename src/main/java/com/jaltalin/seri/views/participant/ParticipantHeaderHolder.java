/*
 * Sets the participants header to the localised label followed by two numbers in brackets. The
 * first comes from the item's getName and the second from CountRecord.getCount. bind needs a
 * CountRecord, since the cast throws for any other RecordBase.
 */
package com.jaltalin.seri.views.participant;

import android.view.View;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.seri.models.group.CountRecord;
import com.jaltalin.seri.models.group.RecordBase;

public class ParticipantHeaderHolder extends ParticipantsHolder {
    private TextView headerTextView;

    public ParticipantHeaderHolder(View view) {
        super(view);
        headerTextView = (TextView) view.findViewById(R.id.tv_header);
    }

    @Override
    public void bind(RecordBase item) {
        super.bind(item);
        // The count comes from the base item and the max from the header item, e.g. "<label>
        // (3/10)".
        headerTextView.setText(AppHelper.getString(R.string.seri___participants) + " (" + item.getName() + "/"
                + ((CountRecord) item).getCount() + ")");
    }
}
