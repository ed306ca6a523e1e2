/*
 * Stand-in for com.github.tornero.materialhijricalendarview.CalendarDay, written from this app's calls.
 * One Hijri (Umm al-Qura) day; its calendar gives Hijri values for YEAR, MONTH and DAY_OF_MONTH.
 */
package com.github.tornero.materialhijricalendarview;

import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;

import java.util.Calendar;

public final class CalendarDay {

    private final UmmalquraCalendar calendar;

    CalendarDay(UmmalquraCalendar calendar) {
        this.calendar = calendar;
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    public UmmalquraCalendar getCalendar() {
        return calendar;
    }
}
