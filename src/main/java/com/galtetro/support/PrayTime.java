package com.galtetro.support;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The day's prayer times, worked out from the sun's position: its declination and the equation of
 * time give solar noon (Dhuhr), and the hour angle at which the sun reaches a given altitude gives
 * the twilight times (Fajr, Isha, and Maghrib for the methods with an angle), sunrise and sunset
 * (upper limb at the horizon with refraction, -0.833 degrees) and Asr (shadow of an object equal
 * to its noon shadow plus once or twice its length). Times are local clock hours for the given
 * time zone; the results are texts in the order of getTimeNames().
 */
public class PrayTime {

    /** Time format: "HH:mm", hours 00 to 23. */
    public final int Time24 = 0;
    /** Time format: "hh:mm AM" / "hh:mm PM", as SimpleDateFormat("hh:mm a", Locale.ENGLISH) reads. */
    public final int Time12 = 1;

    /**
     * Per calculation method: Fajr angle, Maghrib angle (0: at sunset), Isha angle, Isha minutes
     * after Maghrib (0: by angle). The index is the method number.
     */
    private static final double[][] METHODS = {
            {16, 4, 14, 0},     // 0 Jafari (Leva Institute, Qum)
            {18, 0, 18, 0},     // 1 University of Islamic Sciences, Karachi
            {15, 0, 15, 0},     // 2 Islamic Society of North America
            {18, 0, 17, 0},     // 3 Muslim World League
            {18.5, 0, 0, 90},   // 4 Umm al-Qura, Makkah
            {19.5, 0, 17.5, 0}, // 5 Egyptian General Authority of Survey
            {17.7, 4.5, 14, 0}  // 6 Institute of Geophysics, University of Tehran
    };

    private static final String[] TIME_NAMES = {"Fajr", "Sunrise", "Dhuhr", "Asr", "Sunset", "Maghrib", "Isha"};

    /** Sun's altitude at sunrise and sunset, in degrees. */
    private static final double HORIZON = -0.833;

    private int calcMethod = 0;
    private int asrJuristic = 0;   // 0 Shafii (shadow factor 1), 1 Hanafi (shadow factor 2)
    private int adjustHighLats = 1; // 0 none, 1 middle of the night, 2 one seventh, 3 angle based
    private int timeFormat = 0;
    private int[] offsets = new int[7];

    private double latitude;
    private double longitude;
    private double timeZone;
    private double julianDay; // Julian day at 0h UT of the date

    public void setCalcMethod(int method) {
        calcMethod = method;
    }

    public void setAsrJuristic(int juristic) {
        asrJuristic = juristic;
    }

    public void setAdjustHighLats(int method) {
        adjustHighLats = method;
    }

    public void setTimeFormat(int format) {
        timeFormat = format;
    }

    /** Minutes added to each time, in the order of getTimeNames(). */
    public void tune(int[] offsetTimes) {
        offsets = offsetTimes.clone();
    }

    public ArrayList<String> getTimeNames() {
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < TIME_NAMES.length; i++) {
            names.add(TIME_NAMES[i]);
        }
        return names;
    }

    /**
     * @param date      the day (year, month and day of month are used)
     * @param latitude  degrees, north positive
     * @param longitude degrees, east positive
     * @param tZone     hours east of UTC
     * @return Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha as texts in the chosen format;
     * "-----" for a time that does not occur that day
     */
    public ArrayList<String> getPrayerTimes(Calendar date, double latitude, double longitude, double tZone) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.timeZone = tZone;
        julianDay = julianDay(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));

        // first guesses, then refined with the sun's position at the guessed moments
        double[] times = {5, 6, 12, 13, 18, 18, 18};
        for (int i = 0; i < 2; i++) {
            times = computeTimes(times);
        }
        adjustTimes(times);

        ArrayList<String> result = new ArrayList<String>();
        for (int i = 0; i < times.length; i++) {
            result.add(formatTime(times[i] + offsets[i] / 60.0));
        }
        return result;
    }

    private double[] computeTimes(double[] guess) {
        double[] method = METHODS[calcMethod];
        double fajr = sunAngleTime(-method[0], guess[0], true);
        double sunrise = sunAngleTime(HORIZON, guess[1], true);
        double dhuhr = solarNoon(guess[2]);
        double asr = asrTime(asrJuristic + 1, guess[3]);
        double sunset = sunAngleTime(HORIZON, guess[4], false);
        double maghrib = sunAngleTime(method[1] == 0 ? HORIZON : -method[1], guess[5], false);
        double isha = method[3] == 0 ? sunAngleTime(-method[2], guess[6], false) : maghrib + method[3] / 60.0;
        return new double[]{fajr, sunrise, dhuhr, asr, sunset, maghrib, isha};
    }

    /**
     * Where a twilight angle is not reached, or only late in a short night, the time is set to a
     * part of the night (sunset to sunrise) before sunrise or after sunset.
     */
    private void adjustTimes(double[] times) {
        if (adjustHighLats == 0) {
            return;
        }
        double[] method = METHODS[calcMethod];
        double night = 24 - (times[4] - times[1]);

        double fajrPart = nightPortion(method[0]) * night;
        if (Double.isNaN(times[0]) || times[1] - times[0] > fajrPart) {
            times[0] = times[1] - fajrPart;
        }
        if (method[1] != 0) {
            double maghribPart = nightPortion(method[1]) * night;
            if (Double.isNaN(times[5]) || times[5] - times[4] > maghribPart) {
                times[5] = times[4] + maghribPart;
            }
        }
        if (method[3] == 0) {
            double ishaPart = nightPortion(method[2]) * night;
            if (Double.isNaN(times[6]) || times[6] - times[4] > ishaPart) {
                times[6] = times[4] + ishaPart;
            }
        }
    }

    private double nightPortion(double angle) {
        if (adjustHighLats == 2) {
            return 1.0 / 7.0;
        } else if (adjustHighLats == 3) {
            return angle / 60.0;
        }
        return 0.5;
    }

    /** Local clock time of the sun's transit, near the given local time. */
    private double solarNoon(double time) {
        double equationOfTime = sunPosition(time)[1];
        return 12 + timeZone - longitude / 15 - equationOfTime;
    }

    /** Local time at which the sun stands at the given altitude, before or after noon. */
    private double sunAngleTime(double altitude, double time, boolean beforeNoon) {
        double declination = sunPosition(time)[0];
        double noon = solarNoon(time);
        double cosH = (sin(altitude) - sin(latitude) * sin(declination)) / (cos(latitude) * cos(declination));
        double hourAngle = Math.toDegrees(Math.acos(cosH)) / 15; // NaN when the altitude is never reached
        return beforeNoon ? noon - hourAngle : noon + hourAngle;
    }

    /** Asr: an object's shadow is its noon shadow plus factor times its length. */
    private double asrTime(int factor, double time) {
        double declination = sunPosition(time)[0];
        double altitude = Math.toDegrees(Math.atan(1 / (factor + Math.tan(Math.toRadians(Math.abs(latitude - declination))))));
        return sunAngleTime(altitude, time, false);
    }

    /**
     * Sun's declination (degrees) and equation of time (hours) at the given local time of the
     * day, from the mean anomaly and mean longitude of the sun (accurate to about an arc minute
     * for the years 1950 to 2050).
     */
    private double[] sunPosition(double localTime) {
        double d = julianDay + (localTime - timeZone) / 24 - 2451545.0;
        double g = fixAngle(357.529 + 0.98560028 * d);           // mean anomaly
        double q = fixAngle(280.459 + 0.98564736 * d);           // mean longitude
        double l = fixAngle(q + 1.915 * sin(g) + 0.020 * sin(2 * g)); // ecliptic longitude
        double e = 23.439 - 0.00000036 * d;                      // obliquity of the ecliptic
        double rightAscension = fixAngle(Math.toDegrees(Math.atan2(cos(e) * sin(l), cos(l)))) / 15;
        double declination = Math.toDegrees(Math.asin(sin(e) * sin(l)));
        double equationOfTime = q / 15 - rightAscension;
        if (equationOfTime > 12) {
            equationOfTime -= 24;
        } else if (equationOfTime < -12) {
            equationOfTime += 24;
        }
        return new double[]{declination, equationOfTime};
    }

    /** Julian day at 0h UT of a Gregorian date. */
    private static double julianDay(int year, int month, int day) {
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        int a = year / 100;
        int b = 2 - a + a / 4;
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
    }

    private String formatTime(double time) {
        if (Double.isNaN(time)) {
            return "-----";
        }
        int minutes = (int) Math.round(time * 60);
        minutes = ((minutes % 1440) + 1440) % 1440;
        int hour = minutes / 60;
        int minute = minutes % 60;
        if (timeFormat == Time12) {
            int hour12 = hour % 12 == 0 ? 12 : hour % 12;
            return String.format(Locale.ENGLISH, "%02d:%02d %s", hour12, minute, hour < 12 ? "AM" : "PM");
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", hour, minute);
    }

    private static double fixAngle(double angle) {
        return angle - 360 * Math.floor(angle / 360);
    }

    private static double sin(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    private static double cos(double degrees) {
        return Math.cos(Math.toRadians(degrees));
    }
}
