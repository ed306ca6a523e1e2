/*
 * Stand-in for com.github.tornero.materialhijricalendarview.MaterialHijriCalendarView, written from this
 * app's calls. A view for layouts, built from plain views in code: a Hijri (Umm al-Qura) month, the
 * current one first, as a title between previous and next month controls, a row of weekday names and a
 * row per week of day numbers. Tapping a day tells the OnDateSelectedListener. The calendar work is
 * done by com.github.msarhan's UmmalquraCalendar.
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
    private final TextView title;
    private int year, month;

    public MaterialHijriCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = row();
        header.addView(arrow("<", -1));
        title = cell("");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        header.addView(title, weighted());
        header.addView(arrow(">", 1));

        UmmalquraCalendar today = new UmmalquraCalendar();
        // Short weekday names are indexed 1 (Sunday) to 7 (Saturday), like Calendar.DAY_OF_WEEK.
        String[] weekdays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        LinearLayout row = row();
        for (int i = 0; i < 7; i++) {
            row.addView(cell(weekdays[(today.getFirstDayOfWeek() - 1 + i) % 7 + 1]), weighted());
        }
        show(today.get(Calendar.YEAR), today.get(Calendar.MONTH));
    }

    /** A control beside the title that shows the month step months away (over a year end too). */
    private TextView arrow(String text, final int step) {
        TextView arrow = cell(text);
        arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        int padding = arrow.getPaddingTop();
        arrow.setPadding(2 * padding, padding, 2 * padding, padding);
        arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int months = year * 12 + month + step;
                show(months / 12, months % 12);
            }
        });
        return arrow;
    }

    /** Redraws the day grid below the header and the weekday row for the given Hijri month. */
    private void show(final int year, final int month) {
        this.year = year;
        this.month = month;
        removeViews(2, getChildCount() - 2);
        UmmalquraCalendar first = new UmmalquraCalendar(year, month, 1);
        title.setText(first.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + year);

        int offset = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7;
        int days = first.lengthOfMonth();
        int cells = (offset + days + 6) / 7 * 7;
        LinearLayout row = null;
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
