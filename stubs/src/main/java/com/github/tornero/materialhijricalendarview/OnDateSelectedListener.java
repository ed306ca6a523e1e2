/*
 * Stand-in for com.github.tornero.materialhijricalendarview.OnDateSelectedListener, written from this
 * app's calls: told which Hijri day was tapped.
 */
package com.github.tornero.materialhijricalendarview;

public interface OnDateSelectedListener {

    void onDateSelected(MaterialHijriCalendarView widget, CalendarDay date, boolean selected);
}
