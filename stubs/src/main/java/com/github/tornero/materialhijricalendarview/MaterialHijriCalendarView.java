/*
 * Stand-in for com.github.tornero.materialhijricalendarview.MaterialHijriCalendarView, written from this
 * app's calls. A view for layouts, built from plain views in code: the current Hijri (Umm al-Qura) month
 * as a title, a row of weekday names and a row per week of day numbers. Tapping a day tells the
 * OnDateSelectedListener. The calendar work is done by com.github.msarhan's UmmalquraCalendar.
 */
package com.github.tornero.materialhijricalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class MaterialHijriCalendarView extends LinearLayout {

    private OnDateSelectedListener listener;

    public MaterialHijriCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        UmmalquraCalendar today = new UmmalquraCalendar();
        final int year = today.get(Calendar.YEAR);
        final int month = today.get(Calendar.MONTH);
        UmmalquraCalendar first = new UmmalquraCalendar(year, month, 1);

        TextView title = cell(first.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + year);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addView(title);

        // Short weekday names are indexed 1 (Sunday) to 7 (Saturday), like Calendar.DAY_OF_WEEK.
        String[] weekdays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        int firstDayOfWeek = first.getFirstDayOfWeek();
        LinearLayout row = row();
        for (int i = 0; i < 7; i++) {
            row.addView(cell(weekdays[(firstDayOfWeek - 1 + i) % 7 + 1]), weighted());
        }

        int offset = (first.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        int days = first.lengthOfMonth();
        int cells = (offset + days + 6) / 7 * 7;
        for (int i = 0; i < cells; i++) {
            if (i % 7 == 0) {
                row = row();
            }
            final int day = i - offset + 1;
            TextView cell = cell(day >= 1 && day <= days ? String.valueOf(day) : "");
            if (day >= 1 && day <= days) {
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onDateSelected(MaterialHijriCalendarView.this,
                                    new CalendarDay(new UmmalquraCalendar(year, month, day)), true);
                        }
                    }
                });
            }
            row.addView(cell, weighted());
        }
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        addView(row);
        return row;
    }

    private TextView cell(String text) {
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, padding, 0, padding);
        return cell;
    }

    private static LayoutParams weighted() {
        return new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
    }
}
