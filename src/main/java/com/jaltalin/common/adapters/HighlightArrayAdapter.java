/*
 * Array adapter that shows the single row given at construction in bold with the primary tint, and
 * every other row in normal weight with the dark text color.
 */
package com.jaltalin.common.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaltalin.common.AppResources;
import com.jaltalin.common.helpers.AppHelper;

import java.util.List;

public class HighlightArrayAdapter<T> extends ArrayAdapter<T> {

    private int selectedPosition;

    public HighlightArrayAdapter(Context context, int layout, List<T> list, int position) {
        super(context, layout, list);
        selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        // Each row layout must contain a TextView with the id text1.
        TextView textView = v.findViewById(AppResources.id.text1);

        // Both branches set the color and typeface because recycled row views keep the old values.
        // For example, with a selected position of 2, row 2 is bold and tinted, and rows 0, 1 and
        // 3 are reset and lose any compound drawables. A position outside the list highlights no
        // row.
        if (position == selectedPosition) {
            textView.setTextColor(AppHelper.getColor(AppResources.Colors.primaryTintColor));
            textView.setTypeface(null, Typeface.BOLD);
        } else {
            textView.setTextColor(AppHelper.getColor(AppResources.Colors.darkTextColor));
            textView.setTypeface(null, Typeface.NORMAL);

            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            textView.setCompoundDrawablePadding(0);
        }

        return v;
    }
}
