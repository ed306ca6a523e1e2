/*
 * Tests Utils under Robolectric: clock arithmetic across midnight, zone offsets in hours, and
 * initPrayerTimes, which fills displayPrayerTimes, stores a notify flag per prayer and sets alarms
 * for NotificationReceiver. The static helpers fake the time of day by choosing the default
 * TimeZone whose local hour is the one wanted, and store a place and zone to match. tearDown
 * restores the zone captured when the class loaded. alarms turns the shadow AlarmManager's
 * schedule into a string to compare.
 */
package com.galtetro.support;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.app.PendingIntent;

import com.galtetro.R;
import com.galtetro.receiver.NotificationReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private static final TimeZone ZONE = TimeZone.getDefault();
    private Application app;
    private Utils utils;

    /**
     * Makes it 14:xx on the device: a whole-hour zone as the device's and the stored zone, and a place on the
     * equator near that zone's meridian. Fajr, Sunrise and Dhuhr are then past; Asr, Maghrib and Isha ahead.
     */
    public static void afternoon(Context context) {
        clock(context, 14, 0.5);
    }

    /** Makes it hour:xx on the device, with the place on the equator west degrees west of the zone's meridian. */
    static void clock(Context context, int hour, double west) {
        // With h the UTC hour, (hour − h + 36) % 24 − 12 lies in −12..11. At 20:xx UTC for hour
        // 14: 30 % 24 − 12 = −6, so GMT-06:00 shows 14:xx.
        int offset = (hour - (int) (System.currentTimeMillis() / 3600000 % 24) + 36) % 24 - 12;
        // %+03d gives a sign and two digits, so −6 becomes GMT-06:00.
        String id = String.format(Locale.ENGLISH, "GMT%+03d:00", offset);
        TimeZone.setDefault(TimeZone.getTimeZone(id));
        Utils.getInstance(context).saveString(Utils.USER_LAT, "0.5");
        // At 15° per hour the zone's meridian is offset × 15, and each degree west of it makes
        // solar noon 4 minutes later: 2 minutes for 0.5, 20 for 5. For −6 and 0.5 the longitude is
        // −90.5.
        Utils.getInstance(context).saveString(Utils.USER_LNG, String.valueOf(offset * 15 - west));
        Utils.getInstance(context).saveString(Utils.TIME_ZONE, id);
    }

    /** The HH:mm of a shown time in either format. */
    public static String hhmm(String shown) throws Exception {
        // A trailing M marks the 12-hour form: "03:29 PM" gives "15:29".
        boolean twelve = shown.endsWith("M");
        Date date = new SimpleDateFormat(twelve ? "hh:mm a" : "HH:mm", Locale.ENGLISH).parse(shown);
        return new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(date);
    }

    /** The alarms set for a receiver: request code@HH:mm of each, by time. */
    public static String alarms(Context context, Class<?> receiver) {
        StringBuilder out = new StringBuilder();
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        List<ScheduledAlarm> scheduled = new ArrayList<>(shadowOf(manager).getScheduledAlarms());
        // Sorted by trigger time and formatted in the default zone the clock helper set, so an
        // entry reads like 9@12:20;.
        scheduled.sort(Comparator.comparingLong(alarm -> alarm.triggerAtTime));
        for (ScheduledAlarm alarm : scheduled) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                out.append(shadowOf(alarm.operation).getRequestCode()).append('@')
                        .append(new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(new Date(alarm.triggerAtTime))).append(';');
            }
        }
        return out.toString();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        new Utils(app);
        utils = Utils.getInstance(app);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(ZONE);
    }

    @Test
    public void addDayLightWrapsAroundMidnightInBothFormats() throws Exception {
        // With no timeformat stored the 12-hour form is used: 11:50 PM plus 15 minutes wraps to
        // 12:05 AM, and 12:10 AM minus 15 to 11:55 PM.
        assertEquals("12:05 AM", utils.addDayLight("11:50 PM", 15));
        assertEquals("11:55 PM", utils.addDayLight("12:10 AM", -15));
        assertEquals("01:00 PM", utils.addDayLight("12:30 PM", 30));
        utils.saveString("timeformat", "1");
        assertEquals("00:05", utils.addDayLight("23:50", 15));
        assertEquals("23:55", utils.addDayLight("00:10", -15));
    }

    @Test
    public void timeZoneHoursOfFractionalZones() {
        // Offsets come back in hours with fractions: 5:30 as 5.5 and 5:45 as 5.75.
        assertEquals(5.5, utils.getTimeZone("Asia/Kolkata"), 0);
        assertEquals(-9.5, utils.getTimeZone("Pacific/Marquesas"), 0);
        assertEquals(5.75, utils.getTimeZone("Asia/Kathmandu"), 0);
        assertEquals(-5, utils.getTimeZone("America/Bogota"), 0);
    }

    @Test
    public void dhuhrFollowsTheClockOfZonesOnSummerTime() throws Exception {
        // One of the two is on summer time at any date; Dhuhr is solar noon within the equation of time.
        String[][] places = {{"Australia/Sydney", "-33.87", "151.21"}, {"America/New_York", "40.71", "-74.01"}};
        utils.saveString("timeformat", "1");
        for (String[] place : places) {
            utils.saveString(Utils.TIME_ZONE, place[0]);
            utils.saveString(Utils.USER_LAT, place[1]);
            utils.saveString(Utils.USER_LNG, place[2]);
            // 0 days from today; index 2 is Dhuhr.
            utils.initPrayerTimes(0);
            LocalTime dhuhr = LocalTime.parse(utils.displayPrayerTimes[2]);
            // Expected noon in minutes is 720 plus the zone's current offset, summer time
            // included, minus 4 per degree east. New York on standard time gives 720 − 300 +
            // 296.04 ≈ 716, which is 11:56.
            double noon = 720 + TimeZone.getTimeZone(place[0]).getOffset(System.currentTimeMillis()) / 60000.0
                    - 4 * Double.parseDouble(place[2]);
            assertEquals(place[0], noon, dhuhr.getHour() * 60 + dhuhr.getMinute(), 20);
        }
    }

    @Test
    public void twentyFourHourDhuhrStillAheadIsScheduled() throws Exception {
        // 10:xx, and solar noon about 20 minutes after the zone's 12:00: Dhuhr falls at 12:xx.
        clock(app, 10, 5);
        utils.saveString("timeformat", "1");
        utils.initPrayerTimes(0);
        String dhuhr = utils.displayPrayerTimes[2];
        assertTrue(dhuhr, dhuhr.startsWith("12:"));
        // A Dhuhr still ahead gets the tru flag and the earliest alarm, request code 9.
        assertEquals("tru", utils.loadString("Dhuhrnotify"));
        assertTrue(alarms(app, NotificationReceiver.class).startsWith("9@" + dhuhr + ";"));
    }

    @Test
    public void initPrayerTimesSchedulesPrayersAheadTodayAndPastOnesTomorrowInEitherFormat() throws Exception {
        afternoon(app);
        String[] names = app.getResources().getStringArray(R.array.prayer_array);
        for (String format : new String[]{"0", "1"}) {
            utils.saveString("timeformat", format);
            utils.initPrayerTimes(0);
            String[] shown = utils.displayPrayerTimes;
            StringBuilder expected = new StringBuilder();
            // j runs 3..8, so indices 3, 4, 5 (ahead today) come before 0, 1, 2 (tomorrow),
            // matching alarm order by time; request codes are index + 7, giving 10, 11, 12, 7, 8,
            // 9.
            for (int j = 3; j < 9; j++) {
                assertEquals(names[j % 6], "tru", utils.loadString(names[j % 6] + "notify"));
                expected.append(j % 6 + 7).append('@').append(hhmm(shown[j % 6])).append(';');
            }
            // Isha near the equator falls between 18:00 and 20:59.
            assertTrue(shown[5], shown[5].matches(format.equals("0") ? "0[6-9]:\\d\\d PM" : "(18|19|20):\\d\\d"));
            assertEquals(expected.toString(), alarms(app, NotificationReceiver.class));
            // FLAG_NO_CREATE returns the PendingIntent already set with request code 12, whose
            // intent carries Isha's name and shown time.
            Intent isha = shadowOf(PendingIntent.getBroadcast(app, 12, new Intent(app, NotificationReceiver.class), PendingIntent.FLAG_NO_CREATE)).getSavedIntent();
            assertEquals("Isha " + shown[5], isha.getStringExtra("type") + " " + isha.getStringExtra("time"));
        }
    }

    @Test
    public void noStoredLocationSchedulesNothing() throws Exception {
        // With no latitude or longitude saved, initPrayerTimes sets no alarm.
        utils.initPrayerTimes(0);
        assertEquals("", alarms(app, NotificationReceiver.class));
    }

    @Test
    public void highLatitudeWithoutRuleShowsTimesThatDoNotOccurAndSchedulesThemNot() throws Exception {
        utils.saveString(Utils.USER_LAT, "51.5074");
        utils.saveString(Utils.USER_LNG, "-0.1278");
        utils.saveString(Utils.TIME_ZONE, "Europe/London");
        utils.saveString("method", "3");
        utils.saveString("higherLatitudes", "0");
        LocalDate today = LocalDate.now();
        // Days from today to 21 June of this year, negative once that date has passed.
        utils.initPrayerTimes((int) ChronoUnit.DAYS.between(today, LocalDate.of(today.getYear(), 6, 21)));
        String shown = Arrays.toString(utils.displayPrayerTimes);
        assertTrue(shown, shown.matches("\\[-----, (\\d\\d:\\d\\d [AP]M, ){4}-----]"));
        // Times that do not occur are neither scheduled nor flagged, so both flags read fals.
        assertEquals("fals fals", utils.loadString("Fajrnotify") + " " + utils.loadString("Ishanotify"));
    }
}
