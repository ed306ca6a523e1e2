/*
 * Keeps the app's settings store, ad and analytics calls, time-string conversions and the
 * scheduling of daily prayer notifications. The constructor fills the static context, pref and
 * edit fields, so every instance and static helper shares one preference store and editor, and the
 * last context passed in wins. initPrayerTimes reads location and calculation settings, gets the
 * day's times from PrayTime and shifts each by a per-prayer minute offset with addDayLight. It
 * then hands each time to set_alarms, which converts it to 24-hour form with changeTimeFormat and
 * registers a one-shot RTC_WAKEUP broadcast under request code index + 7. cancel and
 * cancel_all_alarm rebuild PendingIntents with those same codes to remove the alarms.
 */
package com.galtetro.support;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galtetro.R;
import com.galtetro.receiver.AlarmReceiver;
import com.galtetro.receiver.NotificationReceiver;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Its Context and preference fields are static, so values written through any instance are seen by
 * all of them.
 */
public class Utils {

    public static final String TAG_AZAN_SETTING = "azan";
    public static final String TAG_HIJRIDAY = "hijriday";
    public static final String TAG_AZAN = "azan";
    public static final String TAG_AZAN_POS = "azan_pos";
    public static final String TAG_AZAN_POS_SPIN = "azan_pos_spin";
    public static final String TAG_AZAN_POS_SPIN_SETTING = "azan_pos_spin";
    public static final String TAG_AZAN_POS_SETTING = "azan_pos";

    public static final String TAG_HIJRIDAY_VALUES = "hijriday_values";
    public static final String USER_COMPASS  = "user_compass";

    static final String EXTRA_MESSAGE = "message";
    /**
     * Set by the constructor and again by getInstance; the typed get and set helpers below all
     * read or write through these two.
     */
    public static SharedPreferences pref;
    public static Context context;
    public static SharedPreferences.Editor edit;

    public static String NAV_SHOW_AD = "nav_show_ad";
    public static String IS_RATE = "is_rate";
    /**
     * Filled once by getInstance and returned on every later call.
     */
    static Utils utils;
    public static int RC_LOCATION = 127;
    public static String USER_COUNTRY = "user_country";
    public static String USER_STATE = "user_state";
    public static String USER_CITY = "user_city";
    public static String USER_LAT = "user_lat";
    public static String USER_LNG = "user_lng";

    public static String IS_NOTIFY = "is_notify";

    public static String USER_MLAT = "user_mlat";
    public static String USER_MLNG = "user_mlng";
    public static String TIME_ZONE = "timezone";
    public static String USER_STREET = "user_street";
    public static String SERVER_KEY = "YOUR_SERVER_API_KEY";
    public static String TIMEZONE_URL = "YOUR_TIMEZONE_API_KEY";

    public static String TAG_LANGUAGE = "language";
    public static String IS_VIBRATE = "enable_vibration";
    /**
     * "0" selects 12-hour "hh:mm a" text and anything else 24-hour "HH:mm". Read by getInstance
     * and refreshed by addDayLight; changeTimeFormat uses whichever value was read last.
     */
    public static String pref_time = "0";

    public String USER_THEME = "user_theme";
    Intent alarmIntent;
    Intent notificationIntent;
    /**
     * Filled from R.array.prayer_array; its order fixes which prayer gets index j and request code
     * j + 7.
     */
    String[] prayerNames;
    private PendingIntent notificationPendingIntent;
    /**
     * Null until initPrayerTimes has run with a stored non-zero location.
     */
    public String[] displayPrayerTimes;
    String[] alarmPrayerTimes;
    private PendingIntent pendingIntent;
    private FirebaseAnalytics firebaseAnalytics;

    public static Typeface tf;
    public static Typeface tf_bold;

    /**
     * Overwrites the shared static context, pref and edit on every construction, not only the
     * first.
     */
    public Utils(Context cont) {
        context = cont;
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        edit = pref.edit();
    }

    /**
     * Synchronized so two threads cannot both build the instance. Once it exists, con is ignored
     * and pref_time is not re-read here.
     */
    public static synchronized Utils getInstance(Context con) {
        if (utils == null) {
            utils = new Utils(con);
            pref = PreferenceManager.getDefaultSharedPreferences(con);
            edit = pref.edit();
            pref_time = pref.getString("timeformat", "0");
        }
        return utils;
    }

    /**
     * Each call logs a SELECT_CONTENT event whose item id is always "1", so the title passed in is
     * what tells events apart.
     */
    public void Analytics(String title) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "1");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, title);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * The ad is requested whatever isCon is; isCon only decides whether the view is shown or set
     * to GONE.
     */
    public void banner_ad(final AdView adView, boolean isCon) {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("6789FABA0853B9ABB0EE485744AAD324")
                .addTestDevice("93BA32F953181B451814C3C6D8F11A40")
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("B50AFFD72B90F58A279540388C3EB4B0")
                .addTestDevice("84868A72B553A8A071C78400E13FB824")
                .addTestDevice("5E2B6B5EEAA40830E132E6D87C9FE84C")
                .addTestDevice("B50AFFD72B90F58A279540388C3EB4B0")
                .build();
        adView.loadAd(adRequest);
        if (!isCon) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A new interstitial is built on each call and shown from onAdLoaded, so it appears as soon as
     * loading finishes.
     */
    public void interstitial_ad() {
        LogUtils.i(" interstitial ad");
        final InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(context.getString(R.string.interstitial_id));
        AdRequest adReq = new AdRequest.Builder()
                .addTestDevice("6789FABA0853B9ABB0EE485744AAD324")
                .addTestDevice("93BA32F953181B451814C3C6D8F11A40")
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("B50AFFD72B90F58A279540388C3EB4B0")
                .addTestDevice("84868A72B553A8A071C78400E13FB824")
                .addTestDevice("5E2B6B5EEAA40830E132E6D87C9FE84C")
                .addTestDevice("B50AFFD72B90F58A279540388C3EB4B0")
                .build();
        interstitial.loadAd(adReq);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }
        });
    }

    /**
     * Sends the same request as interstitial_ad but sets no listener, so nothing here shows the
     * ad.
     */
    public void loadinterstitial_ad() {
        LogUtils.i(" interstitial ad");
        final InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(context.getString(R.string.interstitial_id));
        AdRequest adReq = new AdRequest.Builder()
                .addTestDevice("6789FABA0853B9ABB0EE485744AAD324")
                .addTestDevice("93BA32F953181B451814C3C6D8F11A40")
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("B50AFFD72B90F58A279540388C3EB4B0")
                .addTestDevice("84868A72B553A8A071C78400E13FB824")
                .addTestDevice("5E2B6B5EEAA40830E132E6D87C9FE84C")
                .addTestDevice("B50AFFD72B90F58A279540388C3EB4B0")
                .build();
        interstitial.loadAd(adReq);
    }


    public static void Toast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * commit writes synchronously on the calling thread through the shared editor.
     */
    public void setBoolean(String tag, boolean val) {
        edit.putBoolean(tag, val);
        edit.commit();
    }

    /**
     * Clears every key through a fresh editor, with the same effect as clearPref.
     */
    public void removePref() {
        pref.edit().clear().commit();
    }

    /**
     * A missing key reads as false.
     */
    public boolean getBoolean(String key) {
        return pref.getBoolean(key, false);
    }

    // Save string pref
    public void saveString(String tag, String result) {
        edit.putString(tag, result);
        edit.commit();
    }

    // Load string pref
    public String loadString(String id) {
        // A missing key gives "", which initPrayerTimes reads as no location stored.
        return pref.getString(id, "");
    }

    // Save int pref
    public void setInt(String tag, int val) {
        edit.putInt(tag, val);
        edit.commit();
    }

    // Load int pref
    public int getInt(String id) {
        // A missing key reads as 0, as it does for getFloat and getLong below.
        return pref.getInt(id, 0);
    }

    // Save float pref
    public void setFloat(String tag, float val) {
        edit.putFloat(tag, val);
        edit.commit();
    }

    // Load float pref
    public float getFloat(String id) {
        return pref.getFloat(id, 0);
    }

    // Save long pref
    public void setLong(String tag, long val) {
        edit.putLong(tag, val);
        edit.commit();
    }

    // Load long pref
    public long getLong(String id) {
        return pref.getLong(id, 0);
    }

    public void clearPref() {
        edit.clear();
        edit.commit();
    }

    /**
     * Only sets the six alarm_ flags to false; no AlarmManager entry is touched and the context
     * argument is not read.
     */
    public void disableAllAlarm(Context context) {
        setBoolean("alarm_fajar", false);
        setBoolean("alarm_shorook", false);
        setBoolean("alarm_zuheer", false);
        setBoolean("alarm_asar", false);
        setBoolean("alarm_maghrib", false);
        setBoolean("alarm_isha", false);
    }

    /**
     * For each prayer, stores "fals" under the name and under name + "notify", then cancels both
     * request codes. AlarmManager matches PendingIntents by request code and intent target, not by
     * extras, so these bare intents match the ones set_alarms registered.
     */
    public void cancel_all_alarm(Context context) {
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        Intent notificationIntent = new Intent(context, NotificationReceiver.class);
        prayerNames = context.getResources().getStringArray(R.array.prayer_array);

        for (int id = 0; id < prayerNames.length; id++) {
            saveString(prayerNames[id] + "notify", "fals");
            saveString(prayerNames[id], "fals");
            PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, id, alarmIntent, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(alarmPendingIntent);

            // Notification codes start at 7, so they stay apart from the alarm codes 0 to 6 while
            // prayer_array has at most seven entries.
            PendingIntent notificationPendingIntent = PendingIntent.getBroadcast(context, id + 7, notificationIntent, 0);
            alarmManager.cancel(notificationPendingIntent);
        }
    }

    /**
     * Returns the offset as decimal hours. Integer division keeps the sign on both parts: UTC-3:30
     * gives -210 minutes, hrs -3, mins -30, so -3.5.
     */
    public double getTimeZone(String selectedId) {
        TimeZone timezone = TimeZone.getTimeZone(selectedId);
        // The offset in force now, summer time included. Minutes east of UTC, e.g. UTC+5:30 gives
        // 330, so hrs 5 and mins 30.
        int timeZoneOffset = timezone.getOffset(System.currentTimeMillis()) / (60 * 1000);
        int hrs = timeZoneOffset / 60;
        int mins = timeZoneOffset % 60;
        // the minutes become the fraction of the hour: ".5" for half-hour offsets, ".75" for 5:45
        return hrs + mins / 60.0;
    }

    /**
     * Input is read according to pref_time, output is always zero-padded 24-hour text: with "0",
     * "05:07 PM" becomes "17:07"; otherwise "17:07" stays "17:07". Text that does not match, such
     * as "-----", throws ParseException.
     */
    public String changeTimeFormat(String time) throws ParseException {
        SimpleDateFormat inputFormat;
        SimpleDateFormat outputFormat;

        // setup input and output formats
        if (pref_time.equals("0")) {
            outputFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            inputFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        } else {
            outputFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            inputFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        }

        // parse the string into a Date object
        Date date = inputFormat.parse(time);

        // format the date object into a string with the new format
        return outputFormat.format(date);
    }

    /**
     * Shifts a time by a number of minutes and gives it back in the same 12- or 24-hour text. Only
     * the clock part survives, so it wraps past midnight: "11:50 PM" plus 15 gives "12:05 AM", and
     * a negative value moves the time earlier.
     */
    public String addDayLight(String time, int daylight) throws ParseException {
        DateFormat df;
        // Re-reading here lets a format change take effect, and it also updates the static value
        // that changeTimeFormat relies on.
        pref_time = pref.getString("timeformat", "0");
        // PrayTime's "-----" (no such time that day, e.g. high latitudes without a rule) stays as it is.
        if (time.equals("-----"))
            return time;

        if (pref_time.equals("0"))
            df = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        else
            df = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        Calendar cal = Calendar.getInstance();

        cal.setTime(df.parse(time));
        cal.add(Calendar.MINUTE, daylight);
        return df.format(cal.getTime());
    }

    /**
     * Always works in 24-hour text with no "-----" check, so that string or any 12-hour input
     * throws ParseException.
     */
    public String addDay_Light(String time, int daylight) throws ParseException {
        DateFormat df;

        df = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

        Calendar cal = Calendar.getInstance();

        cal.setTime(df.parse(time));
        cal.add(Calendar.MINUTE, daylight);
        return df.format(cal.getTime());
    }

    /**
     * Returns the current time plus the given number of days. Formatting then parsing drops
     * seconds and milliseconds, so at 10:15:42 with 1 the result is tomorrow at "10:15 AM".
     */
    public String getTimeDate(int time) throws ParseException {
        DateFormat df = new SimpleDateFormat("hh:mm a MMMM d, yyyy", Locale.ENGLISH);
        Calendar cal = Calendar.getInstance();
        Date date = new Date();
        String now_time = df.format(date);

        cal.setTime(df.parse(now_time));
        cal.add(Calendar.DATE, time);
        return df.format(cal.getTime());
    }

    /**
     * Returns midnight of today plus the given number of days: the pattern has no clock part, so
     * the parsed date starts at 00:00, and -1 gives yesterday at 00:00.
     */
    public Calendar getTimeByCal(int time) throws ParseException {
        DateFormat df = new SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH);
        Calendar cal = Calendar.getInstance();
        Date date = new Date();
        String now_time = df.format(date);

        cal.setTime(df.parse(now_time));
        cal.add(Calendar.DATE, time);
        return cal;
    }


    /**
     * Same date arithmetic as getTimeByCal, returned as text such as "March 4, 2021".
     */
    public String getTimeNow(int time) throws ParseException {
        DateFormat df = new SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH);
        Calendar cal = Calendar.getInstance();
        Date date = new Date();
        String now_time = df.format(date);

        cal.setTime(df.parse(now_time));
        cal.add(Calendar.DATE, time);
        return df.format(cal.getTime());
    }

    /**
     * True only when an active network exists and reports itself both available and connected; no
     * active network gives false.
     */
    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if ((manager.getActiveNetworkInfo() != null && manager.getActiveNetworkInfo().isAvailable()) && manager.getActiveNetworkInfo().isConnected())
            return true;
        else
            return false;
    }


    /**
     * The argument is a day offset from today: 0 schedules today's times and 1 tomorrow's. Nothing
     * is computed or scheduled when no location is stored.
     */
    public void initPrayerTimes(int time) throws ParseException {
        notificationIntent = new Intent(context, NotificationReceiver.class);
        alarmIntent = new Intent(context, AlarmReceiver.class);
        double latitude;
        double longitude;

        Resources res = context.getResources();
        prayerNames = res.getStringArray(R.array.prayer_array);

        // "0" and the "" returned for a missing key mark an unset location. Any other stored value
        // must parse as a double or this throws.
        if (!loadString(USER_LAT).equals("0") && !loadString(USER_LAT).equals("")) {
            latitude = Double.parseDouble(loadString(USER_LAT));
            longitude = Double.parseDouble(loadString(USER_LNG));
            String timeZone = pref.getString(TIME_ZONE, "");

            PrayTime prayers = new PrayTime();

            // Times come out in the text that addDayLight parses: 12-hour for "timeformat" "0",
            // 24-hour otherwise.
            prayers.setTimeFormat(pref.getString("timeformat", "0").equals("0") ? prayers.Time12 : prayers.Time24);
            // These settings are kept as strings, so a stored value that is not an integer throws
            // NumberFormatException here.
            prayers.setCalcMethod(Integer.parseInt(pref.getString("method", "1")));
            prayers.setAsrJuristic(Integer.parseInt(pref.getString("juristic", "1")));
            prayers.setAdjustHighLats(Integer.parseInt(pref.getString("higherLatitudes", "1")));
            // Seven zeros leave every computed time unchanged.
            int[] offsets = {0, 0, 0, 0, 0, 0, 0};
            prayers.tune(offsets);

            Date now = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(now);
            cal.add(Calendar.DATE, time);
            double timezone;

            // With no stored zone, the offset comes from the device's default zone, taken at the
            // current moment.
            if (timeZone.equals("")) {
                timezone = getTimeZone(cal.getTimeZone().getID());
                saveString(TIME_ZONE, timeZone);
            } else
                timezone = getTimeZone(timeZone);

            // The list is indexed by position; the code below reads entries 0, 1, 2, 3, 5 and 6.
            ArrayList<String> prayerTimes = prayers.getPrayerTimes(cal, latitude, longitude, timezone);
            prayers.getTimeNames();

            // A latitude or longitude of exactly 0 skips both arrays and all scheduling.
            if (latitude != 0 && longitude != 0) {
                // index 4 (sunset) is skipped; the six entries follow prayer_array
                alarmPrayerTimes = new String[]{addDayLight(prayerTimes.get(0), Integer.parseInt(pref.getString(prayerNames[0] + "daylight", "0"))),
                        addDayLight(prayerTimes.get(1), Integer.parseInt(pref.getString(prayerNames[1] + "daylight", "0"))),
                        addDayLight(prayerTimes.get(2), Integer.parseInt(pref.getString(prayerNames[2] + "daylight", "0"))),
                        addDayLight(prayerTimes.get(3), Integer.parseInt(pref.getString(prayerNames[3] + "daylight", "0"))),
                        addDayLight(prayerTimes.get(5), Integer.parseInt(pref.getString(prayerNames[4] + "daylight", "0"))),
                        addDayLight(prayerTimes.get(6), Integer.parseInt(pref.getString(prayerNames[5] + "daylight", "0")))};
                // Holds the same shifted values as alarmPrayerTimes, kept for display.
                displayPrayerTimes = new String[]{addDayLight(prayerTimes.get(0), Integer.parseInt(pref.getString(prayerNames[0] + "daylight", "0"))),
                        addDayLight(prayerTimes.get(1), Integer.parseInt(pref.getString(prayerNames[1] + "daylight", "0"))),
                        addDayLight(prayerTimes.get(2), Integer.parseInt(pref.getString(prayerNames[2] + "daylight", "0"))),
                        addDayLight(prayerTimes.get(3), Integer.parseInt(pref.getString(prayerNames[3] + "daylight", "0"))),
                        addDayLight(prayerTimes.get(5), Integer.parseInt(pref.getString(prayerNames[4] + "daylight", "0"))),
                        addDayLight(prayerTimes.get(6), Integer.parseInt(pref.getString(prayerNames[5] + "daylight", "0")))};

                // Each of the six times is handled in order. With IS_NOTIFY on, only prayers whose
                // notify key is "tru" are cancelled and scheduled again; with it off, all six are
                // scheduled, and set_alarms then marks each of them "tru".
                for (int j = 0; j < alarmPrayerTimes.length; j++) {
                    LogUtils.i(j + " id " + alarmPrayerTimes[j] + " p_time length " + prayerNames[j] + " " + getBoolean(IS_NOTIFY));
                    if (getBoolean(IS_NOTIFY)) {
                        if (loadString(prayerNames[j] + "notify").equals("tru")) {
                            // The extras go onto the shared notificationIntent first, because
                            // set_alarms builds its PendingIntent from that same object.
                            notificationIntent.putExtra("type", prayerNames[j]);
                            notificationIntent.putExtra("time", alarmPrayerTimes[j]);
                            notificationIntent.putExtra("id", j + 7);
                            notificationPendingIntent = PendingIntent.getBroadcast(context, (j + 7), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                            // The pending alarm under this code is removed first, so set_alarms
                            // registers the fresh time in its place.
                            manager.cancel(notificationPendingIntent);
                            set_alarms(j, alarmPrayerTimes[j], prayerNames[j]);
                        }
                    } else {
                        notificationIntent.putExtra("type", prayerNames[j]);
                        notificationIntent.putExtra("time", alarmPrayerTimes[j]);
                        notificationIntent.putExtra("id", (j + 7));
                        set_alarms(j, alarmPrayerTimes[j], prayerNames[j]);
                    }
                }
            }
        }
    }

    /**
     * Expects initPrayerTimes to have filled alarmPrayerTimes and notificationIntent; before that
     * both are null. It cancels codes 7 onward but leaves the notify preferences as they are,
     * unlike cancel_all_alarm.
     */
    public void cancel() {
        if (alarmPrayerTimes.length > 0) {
            for (int j = 0; j < alarmPrayerTimes.length; j++) {
                notificationPendingIntent = PendingIntent.getBroadcast(context, j + 7, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                manager.cancel(notificationPendingIntent);
            }
        }
    }

    /**
     * Schedules one notification for the next time the given clock time comes round. A time that
     * cannot be parsed marks the prayer "fals" and schedules nothing.
     */
    public void set_alarms(int id, String stime, String name) {
        // Date-only text, so parsing it back gives today at midnight; the hour and minute are then
        // set on top of it.
        DateFormat df = new SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH);
        Date date = new Date();
        String now_date = df.format(date);

        int hour = 0;
        int minute = 0;
        try {
            String time24 = changeTimeFormat(stime);
            // Relies on zero-padded "HH:mm" output, e.g. "17:05" gives hour 17 and minute 5.
            hour = Integer.parseInt(time24.substring(0, 2));
            minute = Integer.parseInt(time24.substring(3, 5));
        } catch (ParseException e1) {
            e1.printStackTrace();
            // No such time that day ("-----"): nothing is scheduled.
            saveString(name + "notify", "fals");
            return;
        }
        Calendar calendar = Calendar.getInstance();
        try {
            // If this parse failed, the calendar would keep the current date and time, with only
            // the hour and minute replaced below.
            calendar.setTime(df.parse(now_date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        Date now = new Date();
        Calendar cal_now = Calendar.getInstance();
        cal_now.setTime(now);
        LogUtils.i(id + " set notify alarm " + name + "  " + calendar.getTime());
        // A time already past today comes next tomorrow, at the same time.
        if (cal_now.after(calendar)) {
            calendar.add(Calendar.DATE, 1);
        }
        // Marked "tru" before the alarm is set, which is the value initPrayerTimes checks on its
        // next run when IS_NOTIFY is on.
        saveString(name + "notify", "tru");
        // FLAG_UPDATE_CURRENT writes this prayer's type and time into a PendingIntent still pending
        // for code id + 7, so a recomputed time is not notified with the old text.
        notificationPendingIntent = PendingIntent.getBroadcast(context, (id + 7), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A one-shot wakeup alarm with no repeat, so each later day's notification needs
        // initPrayerTimes to run again.
        manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), notificationPendingIntent);
    }

}
