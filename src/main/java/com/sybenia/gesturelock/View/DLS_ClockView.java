/*
 * Inflates one of several clock layouts and fills its texts from the current moment. Nothing here
 * schedules updates, so the shown time advances only when refresh is called again.
 */
package com.sybenia.gesturelock.View;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybenia.gesturelock.R;

import java.util.Date;

/**
 * Root of the clock layouts: a time text and, in some styles, a date text.
 */
public class DLS_ClockView extends LinearLayout {
    public DLS_ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static DLS_ClockView create(Context context, int layoutRes) {
        // Inflated with no parent; the layout's root must be a DLS_ClockView or the cast throws.
        return (DLS_ClockView) LayoutInflater.from(context).inflate(layoutRes, null);
    }

    public void refresh() {
        Date now = new Date();
        ((TextView) findViewById(R.id.clock_time)).setText(DateFormat.getTimeFormat(getContext()).format(now));
        TextView date = (TextView) findViewById(R.id.clock_date);
        // Time-only styles have no clock_date view, so findViewById returns null and only the time
        // is set.
        if (date != null) {
            date.setText(DateFormat.format("EEEE, MMMM d", now));
        }
    }
}
