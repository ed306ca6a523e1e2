/*
 * Robolectric tests of ActivityPrayerAlarm, the per-prayer screen opened by clicking a row of
 * MainActivity's prayer list, and of the alarms that this screen and the row switches schedule.
 * setUp applies UtilsTest.afternoon and registers media info for the azan3 sound under its
 * numeric-id URI and its name URI. Each test then builds the main screen through start. Results
 * are read back from Utils storage and from UtilsTest.alarms, which lists a receiver's scheduled
 * alarms as "code@HH:mm;" entries. rowTime and plus turn the times shown on the rows into the
 * expected alarm times.
 */
package com.galtetro;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtetro.receiver.AlarmReceiver;
import com.galtetro.receiver.NotificationReceiver;
import com.galtetro.support.Utils;
import com.galtetro.support.UtilsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.LocalTime;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrayerAlarmTest {
    private static final TimeZone ZONE = TimeZone.getDefault();
    /**
     * The name-based azan3 URI, which the prayer screen stores and ActivityAlarm plays. The
     * notification path uses the numeric raw id form built in setUp.
     */
    private static final String AZAN3 = "android.resource://com.galtetro/raw/azan3";
    private Application app;
    private Utils utils;
    private MainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        new Utils(app);
        utils = Utils.getInstance(app);
        UtilsTest.afternoon(app);
        // Both URI forms get a 60-second length, so the shadow player has media to play whichever
        // form a screen hands it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.galtetro/" + R.raw.azan3), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AZAN3), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private void start() {
        // Kept out of setUp so a test can store vibration or time-format settings before the main
        // screen reads them.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(ZONE);
    }

    /** Clicks a prayer's row on the start screen and opens the screen it asks for. */
    private ActivityPrayerAlarm open(int id) {
        ((LinearLayout) main.findViewById(R.id.lyt_prayers)).getChildAt(id).performClick();
        // The click must start ActivityPrayerAlarm with the row index as its "id" extra. The same
        // intent then builds the screen that is returned.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityPrayerAlarm.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getIntExtra("id", -1));
        return Robolectric.buildActivity(ActivityPrayerAlarm.class, next).setup().get();
    }

    private String rowTime(int id) {
        // Returns the time exactly as the row shows it, in whatever format the settings select.
        return ((TextView) ((LinearLayout) main.findViewById(R.id.lyt_prayers)).getChildAt(id).findViewById(R.id.txt_time)).getText().toString();
    }

    private static String plus(String shown, int minutes) throws Exception {
        // UtilsTest.hhmm turns the shown text into a form LocalTime.parse accepts. LocalTime wraps
        // at midnight and prints HH:mm, so "19:42" with -10 gives "19:32".
        return LocalTime.parse(UtilsTest.hhmm(shown)).plusMinutes(minutes).toString();
    }

    @Test
    public void offsetsSoundPreviewSaveAndReset() throws Exception {
        start();
        String isha = rowTime(5);
        ActivityPrayerAlarm screen = open(5);
        // Play before any sound is chosen only shows the select_audio toast and starts nothing.
        screen.btn_play.performClick();
        assertEquals(app.getString(R.string.select_audio), ShadowToast.getTextOfLatestToast());
        screen.spin_alarm.setSelection(3);
        // Idling lets the spinner's selection callback run before play reads the chosen sound.
        shadowOf(Looper.getMainLooper()).idle();
        screen.btn_play.performClick();
        MediaPlayer player = screen.mMediaPlayer;
        assertTrue(player.isPlaying());
        // While the sound plays the pause button is visible. Pausing stops the player and brings
        // the play button back.
        assertEquals(View.VISIBLE, screen.btn_pause.getVisibility());
        screen.btn_pause.performClick();
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, screen.btn_play.getVisibility());

        screen.et_daylight.setText("5");
        screen.et_alarm.setText("-10");
        screen.btn_save.performClick();
        assertTrue(screen.isFinishing());
        // The four stored values are the daylight offset, the alarm offset, the sound URI and the
        // spinner position.
        assertEquals("5 -10 " + AZAN3 + " 3", utils.loadString("Ishadaylight") + " " + utils.loadString("Ishaalarmtime")
                + " " + utils.loadString("Ishaalarmnotify") + " " + utils.getInt("Ishaalarmnotifypos"));
        // Isha's notification was on (still ahead when the start screen scheduled it): it moves by the daylight offset.
        // The past ones come next tomorrow.
        assertEquals("10@" + plus(rowTime(3), 0) + ";11@" + plus(rowTime(4), 0) + ";12@" + plus(isha, 5) + ";7@" + plus(rowTime(0), 0)
                + ";8@" + plus(rowTime(1), 0) + ";9@" + plus(rowTime(2), 0) + ";", UtilsTest.alarms(app, NotificationReceiver.class));

        screen = open(5);
        // Reopening shows the saved offsets with a " minutes" suffix and selects the saved spinner
        // position.
        assertEquals("5 minutes|-10 minutes|3", screen.et_daylight.getText() + "|" + screen.et_alarm.getText() + "|" + screen.spin_alarm.getSelectedItemPosition());
        // Reset empties both fields and moves the spinner to 0, and it writes the cleared values
        // to storage without a save.
        screen.btn_reset.performClick();
        assertEquals("||0", screen.et_daylight.getText() + "|" + screen.et_alarm.getText() + "|" + screen.spin_alarm.getSelectedItemPosition());
        // The double space is the empty sound URI stored by the reset.
        assertEquals("0 0  0", utils.loadString("Ishadaylight") + " " + utils.loadString("Ishaalarmtime")
                + " " + utils.loadString("Ishaalarmnotify") + " " + utils.getInt("Ishaalarmnotifypos"));
    }

    @Test
    public void alarmSwitchSaveRingsWithSoundAndVibration() throws Exception {
        utils.setBoolean(Utils.IS_VIBRATE, true);
        // Timeformat "1" makes rows show HH:mm without AM/PM, which the pattern and the plus
        // arithmetic below rely on.
        utils.saveString("timeformat", "1");
        start();
        String isha = rowTime(5);
        // The row text is the assertion message, so a failure shows which time fell outside 18:00
        // to 20:59.
        assertTrue(isha, isha.matches("(18|19|20):\\d\\d"));
        View sw = ((LinearLayout) main.findViewById(R.id.lyt_prayers)).getChildAt(5).findViewById(R.id.sw_alarm);
        // Each click flips the stored Isha flag between "tru" and "fals". The third click leaves
        // it on for the save below.
        sw.performClick();
        assertEquals("tru", utils.loadString("Isha"));
        sw.performClick();
        assertEquals("fals", utils.loadString("Isha"));
        sw.performClick();
        ActivityPrayerAlarm screen = open(5);
        screen.spin_alarm.setSelection(3);
        screen.et_alarm.setText("-10");
        screen.btn_save.performClick();
        // AlarmReceiver's alarm uses the row index 5 as its request code and the shown time moved
        // by the -10 alarm offset.
        assertEquals("5@" + plus(isha, -10) + ";", UtilsTest.alarms(app, AlarmReceiver.class));

        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == 5) {
                shadowOf(manager).fireAlarm(alarm);
            }
        }
        // Idling delivers the fired broadcast. The receiver vibrates for 30 ms and starts
        // ActivityAlarm from the application.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityAlarm.class.getName(), ring.getComponent().getClassName());
        ActivityAlarm alarm = Robolectric.buildActivity(ActivityAlarm.class, ring).setup().get();
        // The ringing screen shows the prayer's own time, not the alarm time ten minutes earlier.
        assertEquals("Isha " + isha, ((TextView) alarm.findViewById(R.id.txt_prayer)).getText() + " "
                + ((TextView) alarm.findViewById(R.id.txt_time)).getText());
        MediaPlayer player = alarm.mMediaPlayer;
        // It plays the sound saved on the prayer screen, which is the name-based azan3 URI.
        assertEquals(DataSource.toDataSource(AZAN3), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // Stop finishes the ringing screen and clears its player field.
        alarm.findViewById(R.id.btn_stop).performClick();
        assertTrue(alarm.isFinishing());
        assertNull(alarm.mMediaPlayer);
    }

    @Test
    public void switchingAnAlarmOffCancelsIt() {
        start();
        View sw = ((LinearLayout) main.findViewById(R.id.lyt_prayers)).getChildAt(5).findViewById(R.id.sw_alarm);
        sw.performClick();
        // A save with empty fields is enough to schedule the switched-on alarm.
        open(5).btn_save.performClick();
        assertTrue(UtilsTest.alarms(app, AlarmReceiver.class).startsWith("5@"));
        // Switching off both stores "fals" and removes the alarm from the AlarmManager, leaving no
        // AlarmReceiver entry.
        sw.performClick();
        assertEquals("fals", utils.loadString("Isha"));
        assertEquals("", UtilsTest.alarms(app, AlarmReceiver.class));
    }

    @Test
    public void saveKeepsTheAlarmWhenThePrayersNotificationIsPast() {
        start();
        ((LinearLayout) main.findViewById(R.id.lyt_prayers)).getChildAt(2).findViewById(R.id.sw_alarm).performClick();
        ActivityPrayerAlarm screen = open(2);
        // Dhuhr is past at 14:xx; its alarm four hours on (15:46 to 16:16 over the year) is not.
        screen.et_alarm.setText("240");
        screen.btn_save.performClick();
        // Row 2 is Dhuhr. After the save both its alarm and its "tru" flag remain.
        assertTrue(UtilsTest.alarms(app, AlarmReceiver.class).startsWith("2@"));
        assertEquals("tru", utils.loadString("Dhuhr"));
    }

    @Test
    public void saveWithEmptyFieldsStoresZeroAndPastPrayerDropsItsAlarm() {
        start();
        ActivityPrayerAlarm screen = open(0);
        // Empty fields are stored as "0", not left empty.
        screen.btn_save.performClick();
        assertTrue(screen.isFinishing());
        assertEquals("0 0", utils.loadString("Fajrdaylight") + " " + utils.loadString("Fajralarmtime"));

        ((LinearLayout) main.findViewById(R.id.lyt_prayers)).getChildAt(0).findViewById(R.id.sw_alarm).performClick();
        assertEquals("tru", utils.loadString("Fajr"));
        screen = open(0);
        // Fajr, row 0, is past in the afternoon and so is five minutes after it. Saving therefore
        // turns the flag to "fals" and leaves no alarm, while the offset is still stored.
        screen.et_alarm.setText("5");
        screen.btn_save.performClick();
        assertTrue(screen.isFinishing());
        assertEquals("fals 5", utils.loadString("Fajr") + " " + utils.loadString("Fajralarmtime"));
        assertEquals("", UtilsTest.alarms(app, AlarmReceiver.class));
    }
}
