/*
 * Shows one prayer's alarm screen, chosen by the title, id and time extras. There the user sets
 * two minute offsets, picks an azan sound, previews it, and saves or resets these per-prayer
 * settings. Saving stores the values under keys built from the title. If that prayer's alarm flag
 * or notify flag reads "tru", it then recomputes today's times with PrayTime and reschedules.
 * cancel_alarm and cancel_notification each cancel their broadcast, add extras to a shared intent
 * field, and call set_alarm or set_notificiation_alarms. Those arm AlarmManager only for a time
 * still ahead today and otherwise store "fals".
 */
package com.galtetro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.galtetro.receiver.AlarmReceiver;
import com.galtetro.receiver.NotificationReceiver;
import com.galtetro.support.LogUtils;
import com.galtetro.support.PrayTime;
import com.galtetro.support.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ActivityPrayerAlarm extends AppCompatActivity {

	/**
	 * Row of this prayer in the six-entry time arrays, so it must be 0 to 5 for p_time[id]. It is
	 * also the alarm PendingIntent request code, while notifications use id + 7, so codes 0–5 and
	 * 7–12 never collide.
	 */
	int id;
	String alarm_path = "";
	/**
	 * name is the title extra: it prefixes every stored key of this prayer and is itself the key
	 * of the alarm flag ("tru" or "fals"). day_light and alarm_time hold minute offsets as digit
	 * strings defaulting to "0". time starts as the extra and is replaced by the computed, offset
	 * prayer time.
	 */
	String name = "", time = "", time_alarm = "", day_light = "0", alarm_time = "0";
	EditText et_daylight, et_alarm;
	Bundle extra;
	Typeface tf, tf1;
	Button btn_save, btn_reset;
	/**
	 * Filled by initPrayerTime with six entries in p_name order. p_time carries the daylight
	 * offset and feeds the notification; p_time_alarm carries the alarm offset and feeds the
	 * alarm.
	 */
	String[] p_time_alarm, p_time, p_name;
	/**
	 * Kept as fields because the scheduling methods reuse the intents that cancel_alarm and
	 * cancel_notification prepare.
	 */
	PendingIntent pendingIntent, notificationPendingIntent;
	Spinner spin_alarm;
	MediaPlayer mMediaPlayer;
	Intent alarmIntent, notificationIntent;
	ImageView btn_play, btn_pause;
	/**
	 * Zone value from Utils.getTimeZone, written by preinitPrayerTime and passed to
	 * PrayTime.getPrayerTimes.
	 */
	double timezone = 0;
	double latitude = 0;
	double longitude = 0;
	SharedPreferences pref;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.prayer_alarm);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		tf1 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		pref = PreferenceManager.getDefaultSharedPreferences(this);

		// The title, id and time extras are read from here, so the screen must be started with
		// extras; getExtras returns null when there are none.
		extra = getIntent().getExtras();

		name = extra.getString("title");

		getResources();

		btn_reset = (Button) findViewById(R.id.btn_reset);


		getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#ffffff\">" + name + "</font>"));
		id = extra.getInt("id");
		time = extra.getString("time");

		et_daylight = (EditText) findViewById(R.id.et_daylight);
		et_alarm = (EditText) findViewById(R.id.et_alarm);
		btn_play = (ImageView) findViewById(R.id.btn_play);
		btn_pause = (ImageView) findViewById(R.id.btn_pause);
		btn_save = (Button) findViewById(R.id.btn_save);

		spin_alarm = (Spinner) findViewById(R.id.spin_alarm);


		et_daylight.setTypeface(tf1);
		et_alarm.setTypeface(tf1);
		btn_save.setTypeface(tf1);

		btn_reset.setTypeface(tf1);


		// Stored offsets are shown with the localized minutes word appended, e.g. "15" appears as
		// "15 " plus that word. An empty or "0" value leaves the field blank, which the save
		// handler turns back into "0".
		String mday_light = Utils.getInstance(this).loadString(extra.getString("title") + "daylight");
		if (!mday_light.equals("") && !mday_light.equals("0"))
			et_daylight.setText(Utils.getInstance(this).loadString(extra.getString("title") + "daylight") + " " + getString(R.string.minutes));

		String malarm_time = Utils.getInstance(this).loadString(extra.getString("title") + "alarmtime");
		if (!malarm_time.equals("") && !malarm_time.equals("0"))
			et_alarm.setText(Utils.getInstance(this).loadString(extra.getString("title") + "alarmtime") + " " + getString(R.string.minutes));

		// Restores the sound choice from the position saved on the last save or reset.
		spin_alarm.setSelection(Utils.getInstance(this).getInt(extra.getString("title") + "alarmnotifypos"));

		// The coordinates are stored as strings; a value that is not numeric makes parseDouble
		// throw and onCreate fails.
		latitude = Double.parseDouble(Utils.getInstance(this).loadString(Utils.USER_LAT));
		longitude = Double.parseDouble(Utils.getInstance(this).loadString(Utils.USER_LNG));

		latitude = Double.parseDouble(Utils.getInstance(ActivityPrayerAlarm.this).loadString(Utils.USER_LAT));
		longitude = Double.parseDouble(Utils.getInstance(ActivityPrayerAlarm.this).loadString(Utils.USER_LNG));


		// Any spinner change stops a running preview and resets the play/pause buttons, so a
		// preview never keeps playing a sound other than the selected one.
		spin_alarm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
			                           long id) {

				btn_pause.setVisibility(View.GONE);
				btn_play.setVisibility(View.VISIBLE);
				stop_azan();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});


		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Strips the localized minutes word and every space, so "15 minutes" becomes "15".
				// An empty result becomes "0" just below.
				day_light = et_daylight.getText().toString().trim().replace(getString(R.string.minutes), "").replace(" ", "");

				alarm_time = et_alarm.getText().toString().trim().replace(getString(R.string.minutes), "").replace(" ", "");
				LogUtils.i(alarm_time + " finishbfr " + day_light);


				day_light = day_light.equals("") ? "0" : day_light;
				alarm_time = alarm_time.equals("") ? "0" : alarm_time;

				LogUtils.i(alarm_time + " finish " + day_light);

				// The chosen sound is saved as an android.resource URI naming the spinner item
				// under raw.
				alarm_path = Uri.parse("android.resource://" + getPackageName() + "/raw/" + spin_alarm.getSelectedItem().toString().trim()).toString();

				Utils.getInstance(ActivityPrayerAlarm.this).saveString(extra.getString("title") + "daylight", day_light);
				Utils.getInstance(ActivityPrayerAlarm.this).saveString(extra.getString("title") + "alarmtime", alarm_time);
				Utils.getInstance(ActivityPrayerAlarm.this).saveString(extra.getString("title") + "alarmnotify", alarm_path);
				Utils.getInstance(ActivityPrayerAlarm.this).setInt(extra.getString("title") + "alarmnotifypos", spin_alarm.getSelectedItemPosition());


				LogUtils.i(alarm_time + " finish " + day_light);

				// When neither the alarm flag nor the notify flag is "tru", nothing is scheduled
				// for this prayer and the screen just closes. Otherwise the schedule is recomputed
				// with the new offsets, and the scheduling methods close the screen.
				if (!Utils.getInstance(ActivityPrayerAlarm.this).loadString(name).equals("tru") &&
						!Utils.getInstance(ActivityPrayerAlarm.this).loadString(name + "notify").equals("tru")) {

					finish();
				} else {
					// p_name must be loaded before initPrayerTime, which builds its preference
					// keys from these names.
					p_name = getResources().getStringArray(R.array.prayer_array);

					// Exceptions are only printed, so on a failure the screen stays open.
					try {
						initPrayerTime(0);

						LogUtils.i(" prayer times onresume ");
					} catch (Exception e) {
						e.printStackTrace();
					}


				}
			}
		});

		btn_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Position 0 is the no-sound entry. Positions 1 to 7 map to
					// audio_file[position - 1], so position 3 plays azan3.
					if (spin_alarm.getSelectedItemPosition() != 0) {
						btn_play.setVisibility(View.GONE);
						btn_pause.setVisibility(View.VISIBLE);
						// This URI is only logged; playback uses the audio_file resource ids.
						Uri alarmpath = Uri.parse("android.resource://com.galtetro/raw/" + spin_alarm.getSelectedItem().toString().trim());
						LogUtils.i("alarmpath " + alarmpath);

						// Releases any earlier player first so two previews never overlap.
						stop_azan();
						mMediaPlayer = MediaPlayer.create(ActivityPrayerAlarm.this, audio_file[spin_alarm.getSelectedItemPosition() - 1]);

						// MediaPlayer.create returns an already prepared player
						mMediaPlayer.start();
					} else {
						Utils.Toast(ActivityPrayerAlarm.this, getString(R.string.select_audio));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		btn_pause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_pause.setVisibility(View.GONE);
				btn_play.setVisibility(View.VISIBLE);
				stop_azan();
			}
		});

		btn_reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes the same defaults a new prayer has: offsets "0", an empty sound path and
				// spinner position 0. Alarms already scheduled are left as they are.
				et_daylight.setText("");
				et_alarm.setText("");

				Utils.getInstance(ActivityPrayerAlarm.this).saveString(extra.getString("title") + "daylight", "0");
				Utils.getInstance(ActivityPrayerAlarm.this).saveString(extra.getString("title") + "alarmtime", "0");
				Utils.getInstance(ActivityPrayerAlarm.this).saveString(extra.getString("title") + "alarmnotify", "");
				Utils.getInstance(ActivityPrayerAlarm.this).setInt(extra.getString("title") + "alarmnotifypos", 0);

				spin_alarm.setSelection(0);
			}
		});


	}

	/**
	 * Indexed by spinner position minus one; a position above 7 would fall outside this array.
	 */
	int[] audio_file = {R.raw.azan1, R.raw.azan2, R.raw.azan3, R.raw.azan4, R.raw.azan5, R.raw.azan6, R.raw.azan7};


	/**
	 * Stops the player while it is playing, then releases and drops it. It is called on play,
	 * spinner change, pause and destroy, so switching or leaving does not keep audio running.
	 */
	public void stop_azan() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying())
				mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	protected void onDestroy() {

		stop_azan();
		super.onDestroy();
	}


	/**
	 * dayOffset is a number of days from today. As a side effect this sets the timezone field. When no
	 * "timezone" preference exists, the device zone id is used and saved under Utils.TIME_ZONE.
	 */
	public PrayTime preinitPrayerTime(int dayOffset) {

		// An empty value means no zone was chosen, and the device zone is used below.
		String timeZone = pref.getString("timezone", "");

		PrayTime prayers = new PrayTime();
		// Twelve-hour output matches the "hh:mm a" pattern that to24Hour parses.
		prayers.setTimeFormat(prayers.Time12);
		prayers.setCalcMethod(Integer.parseInt(pref.getString("method", "1")));
		prayers.setAsrJuristic(Integer.parseInt(pref.getString("juristic", "1")));
		prayers.setAdjustHighLats(Integer.parseInt(pref.getString("higherLatitudes", "1")));

		// All seven tune offsets are zero, so per-prayer minutes are added afterwards by
		// addDayLight instead.
		int[] offsets = {0, 0, 0, 0, 0, 0, 0}; // {Fajr,Sunrise,Dhuhr,Asr,Sunset,Maghrib,Isha}
		prayers.tune(offsets);

		Date now = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		// Only the date moves; the calendar keeps the device zone, so the zone id below does not
		// depend on dayOffset.
		cal.add(Calendar.DATE, dayOffset);

		if (timeZone.equals("")) {
			timezone = Utils.getInstance(ActivityPrayerAlarm.this).getTimeZone(cal.getTimeZone().getID());

			String timeZoneName = cal.getTimeZone().getID();
			Utils.getInstance(ActivityPrayerAlarm.this).saveString(Utils.TIME_ZONE, timeZoneName);

		} else {
			timezone = Utils.getInstance(ActivityPrayerAlarm.this).getTimeZone(timeZone);
		}
		return prayers;
	}


	public void initPrayerTime(int dayOffset) throws ParseException {
		LogUtils.i("data", latitude + " initPrayerTime " + longitude);
		PrayTime prayers = preinitPrayerTime(dayOffset);
		// The list is read at indices 0–3, 5 and 6. Index 4, Sunset in the tune order, is skipped,
		// which pairs the six kept times with p_name[0] to p_name[5].
		ArrayList<String> prayerTimes = prayers.getPrayerTimes(Utils.getInstance(ActivityPrayerAlarm.this).getTimeByCal(dayOffset), latitude, longitude, timezone);
		prayers.getTimeNames();

		// For "0" the 12-hour strings from PrayTime are kept as they are. Otherwise to24Hour() turns
		// each into 24-hour form before the minute offset is added.
		if (Utils.getInstance(this).pref_time.equals("0")) {

			// Each entry passes that prayer's stored minutes to addDayLight, read from the default
			// SharedPreferences with "0" as default. A stored daylight of "15" for p_name[0]
			// passes 15 with the first time; a non-numeric value makes parseInt throw.
			p_time = new String[]{
					Utils.getInstance(this).addDayLight(prayerTimes.get(0), Integer.parseInt(pref.getString(p_name[0] + "daylight", "0"))),
					Utils.getInstance(this).addDayLight(prayerTimes.get(1), Integer.parseInt(pref.getString(p_name[1] + "daylight", "0"))),
					Utils.getInstance(this).addDayLight(prayerTimes.get(2), Integer.parseInt(pref.getString(p_name[2] + "daylight", "0"))),
					Utils.getInstance(this).addDayLight(prayerTimes.get(3), Integer.parseInt(pref.getString(p_name[3] + "daylight", "0"))),
					Utils.getInstance(this).addDayLight(prayerTimes.get(5), Integer.parseInt(pref.getString(p_name[4] + "daylight", "0"))),
					Utils.getInstance(this).addDayLight(prayerTimes.get(6), Integer.parseInt(pref.getString(p_name[5] + "daylight", "0")))

			};
			p_time_alarm = new String[]{
					Utils.getInstance(this).addDayLight(prayerTimes.get(0), Integer.parseInt(pref.getString(p_name[0] + "alarmtime", "0"))),
					Utils.getInstance(this).addDayLight(prayerTimes.get(1), Integer.parseInt(pref.getString(p_name[1] + "alarmtime", "0"))),
					Utils.getInstance(this).addDayLight(prayerTimes.get(2), Integer.parseInt(pref.getString(p_name[2] + "alarmtime", "0"))),
					Utils.getInstance(this).addDayLight(prayerTimes.get(3), Integer.parseInt(pref.getString(p_name[3] + "alarmtime", "0"))),
					Utils.getInstance(this).addDayLight(prayerTimes.get(5), Integer.parseInt(pref.getString(p_name[4] + "alarmtime", "0"))),
					Utils.getInstance(this).addDayLight(prayerTimes.get(6), Integer.parseInt(pref.getString(p_name[5] + "alarmtime", "0")))

			};
		} else {
			p_time = new String[]{
					Utils.getInstance(this).addDayLight(to24Hour(prayerTimes.get(0)), Integer.parseInt(pref.getString(p_name[0] + "daylight", "0"))),
					Utils.getInstance(this).addDayLight(to24Hour(prayerTimes.get(1)), Integer.parseInt(pref.getString(p_name[1] + "daylight", "0"))),
					Utils.getInstance(this).addDayLight(to24Hour(prayerTimes.get(2)), Integer.parseInt(pref.getString(p_name[2] + "daylight", "0"))),
					Utils.getInstance(this).addDayLight(to24Hour(prayerTimes.get(3)), Integer.parseInt(pref.getString(p_name[3] + "daylight", "0"))),
					Utils.getInstance(this).addDayLight(to24Hour(prayerTimes.get(5)), Integer.parseInt(pref.getString(p_name[4] + "daylight", "0"))),
					Utils.getInstance(this).addDayLight(to24Hour(prayerTimes.get(6)), Integer.parseInt(pref.getString(p_name[5] + "daylight", "0")))

			};

			p_time_alarm = new String[]{
					Utils.getInstance(this).addDayLight(to24Hour(prayerTimes.get(0)), Integer.parseInt(pref.getString(p_name[0] + "alarmtime", "0"))),
					Utils.getInstance(this).addDayLight(to24Hour(prayerTimes.get(1)), Integer.parseInt(pref.getString(p_name[1] + "alarmtime", "0"))),
					Utils.getInstance(this).addDayLight(to24Hour(prayerTimes.get(2)), Integer.parseInt(pref.getString(p_name[2] + "alarmtime", "0"))),
					Utils.getInstance(this).addDayLight(to24Hour(prayerTimes.get(3)), Integer.parseInt(pref.getString(p_name[3] + "alarmtime", "0"))),
					Utils.getInstance(this).addDayLight(to24Hour(prayerTimes.get(5)), Integer.parseInt(pref.getString(p_name[4] + "alarmtime", "0"))),
					Utils.getInstance(this).addDayLight(to24Hour(prayerTimes.get(6)), Integer.parseInt(pref.getString(p_name[5] + "alarmtime", "0")))

			};
		}

		// id picks this prayer's row: the daylight-adjusted value becomes the notification time,
		// the alarm-adjusted one the alarm time.
		time = p_time[id];
		time_alarm = p_time_alarm[id];
		// Each flag reschedules only its own kind. When both are "tru", both chains run in turn
		// and each ends in finish().
		if (Utils.getInstance(this).loadString(name).equals("tru"))
			cancel_alarm();
		if (Utils.getInstance(this).loadString(name + "notify").equals("tru"))
			cancel_notification();


	}


	/**
	 * Parses with "hh:mm a" and prints "HH:mm", both in English, e.g. "05:07 PM" becomes "17:07".
	 */
	public String to24Hour(String time) {

		DateFormat parseFormat;
		SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

		parseFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

		Date date = null;
		try {
			date = parseFormat.parse(time);
		} catch (Exception e) {
		}
		return displayFormat.format(date);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Uses request code id and an AlarmReceiver intent, so cancel removes the alarm set earlier
	 * for this prayer. Extras are added after the cancel because PendingIntent matching ignores
	 * extras; set_alarm's FLAG_UPDATE_CURRENT then writes them into the new PendingIntent.
	 */
	public void cancel_alarm() {

		alarmIntent = new Intent(this, AlarmReceiver.class);

		pendingIntent = PendingIntent.getBroadcast(this, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		alarmManager.cancel(pendingIntent);
		alarmIntent.putExtra("type", name);
		// time, not time_alarm, goes into the extra, so the receiver gets the daylight-adjusted
		// prayer time while the alarm itself fires at time_alarm.
		alarmIntent.putExtra("time", time);
		alarmIntent.putExtra("id", id);


		set_alarm();
	}

	/**
	 * Same steps as cancel_alarm but for NotificationReceiver with request code id + 7; the id
	 * extra also carries id + 7.
	 */
	public void cancel_notification() {

		notificationIntent = new Intent(this, NotificationReceiver.class);
		notificationPendingIntent = PendingIntent.getBroadcast(this, id + 7, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.cancel(notificationPendingIntent);
		notificationIntent.putExtra("type", name);
		notificationIntent.putExtra("time", time);
		notificationIntent.putExtra("id", id + 7);

		set_notificiation_alarms();
	}


	public void set_notificiation_alarms() {

		DateFormat dateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH);
		Date date = new Date();
		dateFormat.format(date);

		// If changeTimeFormat throws ParseException, hour and minute stay 0, giving midnight
		// today, which is earlier than any later moment of the day, so the notification is then
		// not armed.
		int hour = 0, minute = 0;
		try {

			String time24 = Utils.getInstance(ActivityPrayerAlarm.this).changeTimeFormat(time);

			LogUtils.i("notify time24 " + time24);

			// Expects "HH:mm" with a two-digit hour and the colon at index 2, e.g. "05:30" gives
			// hour 5 and minute 30.
			hour = Integer.parseInt(time24.substring(0, 2));
			minute = Integer.parseInt(time24.substring(3, 5));

		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		// The target is always today at that time; the date is never moved to tomorrow.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);

		Date now = new Date();
		Calendar cal_now = Calendar.getInstance();
		cal_now.setTime(now);

		LogUtils.i(hour + " hour " + minute + " set_notificiation_alarms " + calendar.getTime() + " time " + time);

		// Example: with a target of 05:30, at 06:00 the flag becomes "fals" and nothing is armed;
		// at 04:00 it becomes "tru" and the broadcast is set for 05:30.
		if (cal_now.after(calendar)) {
			try {

				Utils.getInstance(ActivityPrayerAlarm.this).saveString(name + "notify", "fals");

				// cancel_notification has already cancelled this prayer's notification (code id + 7); its
				// alarm on code id stays as set_alarm left it.

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			LogUtils.i(" Activity prayer notify " + calendar.getTime());
			Utils.getInstance(ActivityPrayerAlarm.this).saveString(name + "notify", "tru");

			// Reuses notificationIntent from cancel_notification(), so this method must only run after
			// cancel_notification() has built it and added its extras.
			notificationPendingIntent = PendingIntent.getBroadcast(this, id + 7, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), notificationPendingIntent);
		}

		// Runs on both branches, so the screen closes once scheduling is decided.
		finish();
	}


	/**
	 * Same steps as set_notificiation_alarms but for time_alarm under request code id. A time
	 * already past also cancels code id and stores "fals" under name.
	 */
	public void set_alarm() {
		DateFormat dateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH);
		Date date = new Date();
		dateFormat.format(date);

		int hour = 0, minute = 0;
		try {

			String time24 = Utils.getInstance(ActivityPrayerAlarm.this).changeTimeFormat(time_alarm);
			LogUtils.i(" time24 " + time24);

			// Same "HH:mm" layout rule as in set_notificiation_alarms; a ParseException leaves
			// midnight and so takes the past branch.
			hour = Integer.parseInt(time24.substring(0, 2));
			minute = Integer.parseInt(time24.substring(3, 5));

		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);

		Date now = new Date();
		Calendar cal_now = Calendar.getInstance();
		cal_now.setTime(now);

		if (cal_now.after(calendar)) {


			// A fresh intent without extras still matches the stored PendingIntent, because
			// matching ignores extras.
			alarmIntent = new Intent(this, AlarmReceiver.class);
			pendingIntent = PendingIntent.getBroadcast(this, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
			Utils.getInstance(ActivityPrayerAlarm.this).saveString(name, "fals");
		} else {
			// Uses the alarmIntent that cancel_alarm built and filled with extras, so set_alarm
			// must run after cancel_alarm.
			pendingIntent = PendingIntent.getBroadcast(this, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
		}

		finish();
	}

}
