/*
 * Shows the current time, in hours and minutes, in a child TextView, and keeps it current while
 * the view is attached to a window. Attaching registers a receiver for the minute tick, time, time
 * zone and configuration broadcasts, resets the calendar to the default zone and draws once.
 * Detaching unregisters the receiver. Each broadcast stamps the calendar with the current time and
 * formats it in 24-hour or 12-hour style, following the system setting.
 */
package com.melsavio.phoenix_one.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsavio.filemanager.phoenixos.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Clock extends FrameLayout {

    private Calendar calendar;
    private TextView hourText;
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only time zone broadcasts replace the calendar, using the zone id in the "time-zone"
            // extra; every action then redraws the text.
            if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED))
                Clock.this.calendar = Calendar.getInstance(TimeZone.getTimeZone(intent.getStringExtra("time-zone")));
            Clock.this.updateTime();
        }
    };

    public Clock(Context context) {
        this(context, null);
    }

    public Clock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Clock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // formatTime and setTextColor both use hourText, so the Clock must be inflated from a
        // layout that contains this child.
        hourText = (TextView) findViewById(R.id.dock_status_clock_hour_text);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        try {
            // Passing the view's handler delivers onReceive on that handler's thread, where the
            // TextView can be changed; registration errors are swallowed.
            getContext().registerReceiver(timeReceiver, filter, null, getHandler());
        } catch (Exception e) {
        }
        // Created after registration but before the first updateTime, which needs a non-null
        // calendar.
        calendar = Calendar.getInstance(TimeZone.getDefault());
        updateTime();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Errors are swallowed, such as the IllegalArgumentException Android throws when the
            // receiver was never registered.
            getContext().unregisterReceiver(timeReceiver);
        } catch (Exception e) {
        }
    }

    final void updateTime() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        formatTime();
    }

    private void formatTime() {
        Date date = calendar.getTime();
        SimpleDateFormat dateFormat;
        // At 14:05 the 24-hour pattern gives "14:05" and the 12-hour pattern gives "2:05", with no
        // AM/PM marker.
        if (DateFormat.is24HourFormat(getContext())) {
            dateFormat = new SimpleDateFormat("H:mm");
        } else {
            dateFormat = new SimpleDateFormat("h:mm");
        }
        hourText.setText(dateFormat.format(date));
    }

    public void setTextColor(ColorStateList colorStateList) {
        hourText.setTextColor(colorStateList);
    }

}
