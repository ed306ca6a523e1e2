package com.galtetro;

import org.joda.time.DateTime;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.chrono.IslamicChronology;

/**
 * The Hijri (tabular Islamic) date of a Gregorian day. Months run 1 to 12, 1 being Muharram.
 */
public class HijriCalendar {

    private int hijriYear;
    private int hijriMonth;
    private int hijriDay;

    /**
     * @param year  Gregorian year
     * @param month Gregorian month, 1 to 12
     * @param day   day of the month
     */
    public HijriCalendar(int year, int month, int day) {
        DateTime gregorian = new DateTime(year, month, day, 12, 0, 0, 0, ISOChronology.getInstanceUTC());
        DateTime hijri = gregorian.withChronology(IslamicChronology.getInstanceUTC());
        hijriYear = hijri.getYear();
        hijriMonth = hijri.getMonthOfYear();
        hijriDay = hijri.getDayOfMonth();
    }

    public int getHijriYear() {
        return hijriYear;
    }

    public int getHijriMonth() {
        return hijriMonth;
    }

    public int getHijriDay() {
        return hijriDay;
    }
}
