/*
 * Checks PrayTime's seven times, in the order listed below, for 2025 dates and places against
 * expected timetables, allowing a minute either way; a time marked ----- must come back exactly as
 * -----.
 */
package com.galtetro.support;

import org.junit.Test;

import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** PrayTime against published timetables (to a minute): Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha. */
public class PrayTimeTest {

    /**
     * month is 1-based and turned into Calendar's 0-based month; seven zeros to tune leave every
     * time unadjusted. Format 0 gives 24-hour HH:mm and format 1 gives 12-hour with AM or PM.
     */
    private static List<String> times(int method, int juristic, int highLats, int format, double lat, double lng, double tz, int month, int day) {
        PrayTime p = new PrayTime();
        p.setCalcMethod(method);
        p.setAsrJuristic(juristic);
        p.setAdjustHighLats(highLats);
        p.setTimeFormat(format);
        p.tune(new int[7]);
        return p.getPrayerTimes(new GregorianCalendar(2025, month - 1, day), lat, lng, tz);
    }

    private static void check(String expected, List<String> actual) {
        String[] e = expected.split(" ");
        assertEquals(e.length, actual.size());
        for (int i = 0; i < e.length; i++) {
            String a = actual.get(i);
            // A ----- on either side must match exactly, so a time computed where none is expected
            // fails too.
            if (e[i].equals("-----") || a.equals("-----")) {
                assertEquals(expected + " / " + actual, e[i], a);
            } else {
                assertTrue(expected + " / " + actual, Math.abs(minutes(e[i]) - minutes(a)) <= 1);
            }
        }
    }

    private static int minutes(String hhmm) {
        // "05:37" gives 5 × 60 + 37 = 337.
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
    }

    @Test
    public void calculationMethods() {
        // Umm al-Qura: Isha 90 minutes after Maghrib.
        check("05:37 06:59 12:24 15:29 17:50 17:50 19:20", times(4, 0, 1, 0, 21.4225, 39.8262, 3, 1, 1));
        check("05:19 06:51 12:00 14:48 17:06 17:06 18:29", times(5, 0, 1, 0, 30.0444, 31.2357, 2, 1, 1));
        check("05:58 07:20 12:01 14:22 16:40 16:40 18:02", times(2, 0, 1, 0, 40.7128, -74.006, -5, 1, 1));
        // Tehran: Maghrib by angle, after sunset; half-hour zone.
        check("05:45 07:14 12:08 14:44 17:02 17:22 18:13", times(6, 0, 1, 0, 35.6892, 51.389, 3.5, 1, 1));
        // Format 1 on the same Mecca day, so 15:29 becomes 03:29 PM.
        assertEquals("[05:37 AM, 06:59 AM, 12:24 PM, 03:29 PM, 05:50 PM, 05:50 PM, 07:20 PM]",
                times(4, 0, 1, 1, 21.4225, 39.8262, 3, 1, 1).toString());
    }

    @Test
    public void juristicAsrInKarachi() {
        check("05:56 07:17 12:37 15:35 17:54 17:54 19:16", times(1, 0, 1, 0, 24.8607, 67.0011, 5, 1, 1));
        // Juristic 1 puts Asr at 16:19, 44 minutes after the 15:35 of juristic 0.
        check("05:56 07:17 12:37 16:19 17:54 17:54 19:16", times(1, 1, 1, 0, 24.8607, 67.0011, 5, 1, 1));
    }

    @Test
    public void highLatitudeRulesInLondonAtMidsummer() {
        // Muslim World League: the sun never sinks 18 degrees, so Fajr and Isha need a rule.
        check("----- 04:43 13:03 17:25 21:22 21:22 -----", times(3, 0, 0, 0, 51.5074, -0.1278, 1, 6, 21));
        // High-latitude rules 1 to 3 each give Fajr and Isha a time; rule 1 puts both at 01:02.
        check("01:02 04:43 13:03 17:25 21:22 21:22 01:02", times(3, 0, 1, 0, 51.5074, -0.1278, 1, 6, 21));
        check("03:40 04:43 13:03 17:25 21:22 21:22 22:25", times(3, 0, 2, 0, 51.5074, -0.1278, 1, 6, 21));
        check("02:31 04:43 13:03 17:25 21:22 21:22 23:27", times(3, 0, 3, 0, 51.5074, -0.1278, 1, 6, 21));
    }
}
