/*
 * Robolectric tests of NotificationReceiver, the receiver that shows a prayer's notification. The
 * first test fires the alarm the start screen scheduled with request code 12 and checks several
 * results: the posted text, the Ishanotify flag, the azan player, the vibrate ringer mode, and
 * that player and ringer are undone after ten seconds of looper time. The second test calls
 * onReceive directly, first with a bare intent and then with extras while the azan choice is "0".
 * Both tests read the single posted notification through notificationText. setUp clears the
 * receiver's static player, and tearDown restores the default time zone captured when the class
 * loaded.
 */
package com.galtetro;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * Captured once at class load, before any test can change the default zone, so tearDown always
     * restores the same zone.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    private Application app;
    private Utils utils;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        new Utils(app);
        utils = Utils.getInstance(app);
        // The player field is static and would otherwise carry a player over from an earlier test,
        // which would make the assertNull checks below pass or fail for the wrong reason.
        NotificationReceiver.mMediaPlayer = null;
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(ZONE);
    }

    private String notificationText() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fails unless exactly one notification was posted, so a missing or duplicate post shows
        // up here rather than as a wrong text.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void ishaNotificationPlaysChosenAzanAndVibratesForTenSeconds() {
        UtilsTest.afternoon(app);
        utils.saveString(Utils.TAG_AZAN, "3");
        utils.setBoolean(Utils.IS_VIBRATE, true);
        // The URI is built from the numeric raw id. addMediaInfo gives that source a 60-second
        // length, so the shadow player can play it past the ten-second mark checked below.
        String source = "android.resource://com.galtetro/" + R.raw.azan3;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Child 5 of the prayer list is the Isha row. Its shown time is what the notification text
        // must repeat.
        TextView time = (TextView) ((LinearLayout) main.findViewById(R.id.lyt_prayers)).getChildAt(5).findViewById(R.id.txt_time);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Only the alarm with request code 12 is fired. PrayerAlarmTest's schedule pairs code
            // 12 with Isha and codes 7 to 11 with the other rows.
            if (shadowOf(alarm.operation).getRequestCode() == 12) {
                shadowOf(alarms).fireAlarm(alarm);
            }
        }
        // The broadcast is delivered through the main looper, so it has to be idled before
        // anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Isha " + time.getText(), notificationText());
        assertEquals("fals", utils.loadString("Ishanotify"));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
        MediaPlayer player = NotificationReceiver.mMediaPlayer;
        assertEquals(DataSource.toDataSource(source), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // 9900 ms leaves the player running and 100 ms more stops it, which pins the stop at
        // exactly 10 seconds. At that point the static field is null again and the ringer is back
        // to normal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertTrue(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(player.isPlaying());
        assertNull(NotificationReceiver.mMediaPlayer);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
    }

    @Test
    public void noAzanNoVibrationAndBareBroadcastShowsNothing() {
        // A broadcast with no type, time or id extras posts no notification at all.
        new NotificationReceiver().onReceive(app, new Intent(app, NotificationReceiver.class));
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // With azan "0" the broadcast still posts "type time", here "Fajr 04:50 AM", but creates
        // no player. The ringer stays normal because vibration was never switched on in this test.
        utils.saveString(Utils.TAG_AZAN, "0");
        new NotificationReceiver().onReceive(app, new Intent(app, NotificationReceiver.class)
                .putExtra("type", "Fajr").putExtra("time", "04:50 AM").putExtra("id", 7));
        assertEquals("Fajr 04:50 AM", notificationText());
        assertNull(NotificationReceiver.mMediaPlayer);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
    }
}
