/*
 * Drives the DateConverter screen under Robolectric and checks the texts it shows for both
 * calendars. setUp builds the converter. Each test then either reads today's texts, or clicks a
 * layout to open a picker, picks a day in its calendar widget and reads the converter's static
 * TextViews once the picker finishes. picker() builds whichever screen a click started, and find()
 * walks a view tree for a day cell. The last test calls HijriCalendar and GregorianCalendar
 * directly and round-trips three Gregorian years of days.
 */
package com.galtetro;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtetro.fragment.SimpleCalendarGregorFragment;
import com.galtetro.fragment.SimpleCalendarHijiriFragment;
import com.galtetro.support.GregorianCalendar;
import com.galtetro.support.Utils;
import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;
import com.github.tornero.materialhijricalendarview.CalendarDay;
import com.github.tornero.materialhijricalendarview.MaterialHijriCalendarView;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.joda.time.DateTime;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.chrono.IslamicChronology;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.chrono.HijrahChronology;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DateConverterTest {

    private DateConverter converter;

    @Before
    public void setUp() {
        new Utils(RuntimeEnvironment.getApplication());
        converter = Robolectric.buildActivity(DateConverter.class).setup().get();
    }

    /**
     * Clicks the view with the given id and checks that the click started the expected screen. It
     * then builds that screen from the same intent so its extras reach it, and idles the main
     * looper so work posted during setup runs before the test reads any views.
     */
    private <T extends android.app.Activity> T picker(int id, Class<T> type) {
        converter.findViewById(id).performClick();
        Intent next = shadowOf(converter).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Depth-first search for the first view, in child order, whose text equals the given text, or
     * null if there is none. With a date, the view must also be of a class named DayView whose
     * getDate(), called by reflection, equals that date; this tells apart cells that show the same
     * number.
     */
    private static View find(View view, String text, Object date) throws Exception {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            if (date == null) {
                return view;
            }
            if (view.getClass().getSimpleName().equals("DayView")) {
                Method getDate = view.getClass().getMethod("getDate");
                getDate.setAccessible(true);
                if (date.equals(getDate.invoke(view))) {
                    return view;
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text, date);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String ymd(DateTime d) {
        return d.getYear() + ", " + d.getMonthOfYear() + ", " + d.getDayOfMonth();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void todayInBothCalendars() {
        LocalDate today = LocalDate.now();
        assertEquals("Gregorian: " + today.getYear() + ", " + today.getMonthValue() + ", " + today.getDayOfMonth(), text(DateConverter.txt_gre_detail));
        assertEquals(today.getDayOfMonth() + "\n" + today.getYear(), text(DateConverter.txt_gre_date));
        // The detail reads "Hijri: y, m, d" with a 1-based month; removing the label and splitting
        // on ", " gives the three numbers.
        String[] h = text(DateConverter.txt_hijr_detail).replace("Hijri: ", "").split(", ");
        int y = Integer.parseInt(h[0]), m = Integer.parseInt(h[1]), d = Integer.parseInt(h[2]);
        // The tabular calendar stays within two days of Umm al-Qura.
        long uq = HijrahChronology.INSTANCE.date(y, m, 1).plus(d - 1, ChronoUnit.DAYS).toEpochDay();
        // Counting d - 1 days on from the first of the month keeps the check valid even when d
        // passes that month's length.
        assertTrue(Math.abs(uq - today.toEpochDay()) <= 2);
        // monthsh is indexed by the 1-based month as it stands, whereas pickFirstDay subtracts one
        // before indexing months.
        assertEquals(converter.getResources().getStringArray(R.array.monthsh)[m], text(DateConverter.txt_hijr_title));
        assertEquals(d + "\n" + y, text(DateConverter.txt_hijr_date));
    }

    @Test
    public void gregorianDayPickedGivesItsHijriDate() throws Exception {
        SimpleCalendarGregorFragment picker = picker(R.id.lyt_gre, SimpleCalendarGregorFragment.class);
        MaterialCalendarView widget = (MaterialCalendarView) picker.findViewById(R.id.calendar_View);
        // Calendar.MARCH is 0-based, so this shows March 2024; idling lets the widget lay out that
        // month before the search.
        widget.setCurrentDate(com.prolificinteractive.materialcalendarview.CalendarDay.from(2024, Calendar.MARCH, 1));
        shadowOf(Looper.getMainLooper()).idle();
        // Giving the exact date picks the cell for 11 March 2024 and not another cell labelled 11;
        // that day must read as 1 Ramadan 1445.
        find(widget, "11", com.prolificinteractive.materialcalendarview.CalendarDay.from(2024, Calendar.MARCH, 11)).performClick();
        assertEquals("Hijri: 1445, 9, 1", text(DateConverter.txt_hijr_detail));
        assertEquals("Ramadan", text(DateConverter.txt_hijr_title));
        assertEquals("1\n1445", text(DateConverter.txt_hijr_date));
        assertEquals("Gregorian: 2024, 3, 11", text(DateConverter.txt_gre_detail));
        assertEquals("March", text(DateConverter.txt_gre_title));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void hijriDayPickedGivesItsGregorianDate() throws Exception {
        UmmalquraCalendar now = new UmmalquraCalendar();
        // UmmalquraCalendar's month is 0-based, hence the + 1; the picker is expected to open on
        // the current month.
        pickFirstDay(picker(R.id.lyt_hijr, SimpleCalendarHijiriFragment.class), now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
    }

    @Test
    public void hijriPickerTurnsMonthsAcrossYears() throws Exception {
        SimpleCalendarHijiriFragment picker = picker(R.id.lyt_hijr, SimpleCalendarHijiriFragment.class);
        // A year forward, then thirteen months back: the month before this one.
        for (int i = 0; i < 25; i++) {
            find(picker.findViewById(R.id.calendarView), i < 12 ? ">" : "<", null).performClick();
        }
        UmmalquraCalendar now = new UmmalquraCalendar();
        // m, the current 0-based month, is the previous month counted 1-based. Index 5 gives month
        // 5 of this year, and index 0 gives month 12 of last year.
        int m = now.get(Calendar.MONTH);
        pickFirstDay(picker, now.get(Calendar.YEAR) - (m == 0 ? 1 : 0), m == 0 ? 12 : m);
    }

    /** Picks day 1 of the shown Hijri month y/m (1-based) and checks the converter's texts. */
    private void pickFirstDay(SimpleCalendarHijiriFragment picker, int y, int m) throws Exception {
        // No date is given, so the first cell labelled 1 in tree order stands for day 1.
        find(picker.findViewById(R.id.calendarView), "1", null).performClick();
        // The picker shows the day before the tabular calendar's date.
        DateTime expected = new DateTime(y, m, 1, 12, 0, 0, 0, IslamicChronology.getInstanceUTC())
                .withChronology(ISOChronology.getInstanceUTC()).minusDays(1);
        assertEquals("Gregorian: " + ymd(expected), text(DateConverter.txt_gre_detail));
        assertEquals(expected.getDayOfMonth() + "\n" + expected.getYear(), text(DateConverter.txt_gre_date));
        // months is 0-based, hence the - 1, and the title ends in a space.
        assertEquals(converter.getResources().getStringArray(R.array.months)[expected.getMonthOfYear() - 1] + " ", text(DateConverter.txt_gre_title));
        assertEquals("Hijri: " + y + ", " + m + ", 1", text(DateConverter.txt_hijr_detail));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void hijriPickRollsBackToTheRealLastDayOfTheMonth() throws Exception {
        SimpleCalendarHijiriFragment picker = picker(R.id.lyt_hijr, SimpleCalendarHijiriFragment.class);
        MaterialHijriCalendarView widget = (MaterialHijriCalendarView) picker.findViewById(R.id.calendarView);
        // The constructor is reached with getDeclaredConstructor and setAccessible, so a chosen
        // day can go straight to onDateSelected without clicking the grid.
        Constructor<CalendarDay> day = CalendarDay.class.getDeclaredConstructor(UmmalquraCalendar.class);
        day.setAccessible(true);
        // Hijri (month 0-based as the widget gives it) -> shown Gregorian date
        int[][] picks = {{1445, 9, 22}, {1445, 7, 20}, {1446, 6, 1}, {1445, 1, 30}};
        // The first three shown dates are last days of Gregorian months, 29 February among them.
        // The fourth, day 30 of month index 1, is 2023, 9, 15, one day before islToChr(1445, 2,
        // 30, 0) in conversionsBothWays.
        String[] shown = {"2024, 4, 30", "2024, 2, 29", "2024, 12, 31", "2023, 9, 15"};
        for (int i = 0; i < picks.length; i++) {
            // Each pick overwrites the converter's detail text, so each one is checked before the
            // next pick.
            picker.onDateSelected(widget, day.newInstance(new UmmalquraCalendar(picks[i][0], picks[i][1], picks[i][2])), true);
            assertEquals("Gregorian: " + shown[i], text(DateConverter.txt_gre_detail));
        }
    }

    @Test
    public void conversionsBothWays() {
        // HijriCalendar takes a Gregorian year, month and day and exposes the Hijri parts;
        // islToChr answers in day, month, year order, so its arrays read reversed.
        HijriCalendar ramadan = new HijriCalendar(2024, 3, 11);
        assertArrayEquals(new int[]{1445, 9, 1}, new int[]{ramadan.getHijriYear(), ramadan.getHijriMonth(), ramadan.getHijriDay()});
        GregorianCalendar g = new GregorianCalendar();
        assertArrayEquals(new int[]{11, 3, 2024}, g.islToChr(1445, 9, 1, 0));
        // Day 30 of a 29-day tabular month (Umm al-Qura gives Safar 1445 thirty days) runs into the next.
        assertArrayEquals(new int[]{16, 9, 2023}, g.islToChr(1445, 2, 30, 0));
        // Every day from 2023-01-01 to 2025-12-31, at noon UTC, must come back unchanged through
        // HijriCalendar and islToChr; ymd names the failing day.
        for (DateTime d = new DateTime(2023, 1, 1, 12, 0, ISOChronology.getInstanceUTC()); d.getYear() < 2026; d = d.plusDays(1)) {
            HijriCalendar h = new HijriCalendar(d.getYear(), d.getMonthOfYear(), d.getDayOfMonth());
            assertArrayEquals(ymd(d), new int[]{d.getDayOfMonth(), d.getMonthOfYear(), d.getYear()},
                    g.islToChr(h.getHijriYear(), h.getHijriMonth(), h.getHijriDay(), 0));
        }
    }
}
