package com.galtetro.support;

import org.joda.time.DateTime;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.chrono.IslamicChronology;

/**
 * Turns a Hijri (tabular Islamic) date into the Gregorian one.
 */
public class GregorianCalendar {

    /**
     * @param year       Hijri year
     * @param month      Hijri month, 1 to 12 (1 is Muharram)
     * @param day        day of the Hijri month (a day past the month's end runs on into the next month)
     * @param adjustDays days added to the result (0 for the tabular calendar as it is)
     * @return {day, month 1 to 12, year} of the Gregorian date
     */
    public int[] islToChr(int year, int month, int day, int adjustDays) {
        DateTime hijri = new DateTime(year, month, 1, 12, 0, 0, 0, IslamicChronology.getInstanceUTC()).plusDays(day - 1);
        DateTime gregorian = hijri.withChronology(ISOChronology.getInstanceUTC()).plusDays(adjustDays);
        return new int[]{gregorian.getDayOfMonth(), gregorian.getMonthOfYear(), gregorian.getYear()};
    }
}
