/*
 * Robolectric tests of the settings screen and of the location screens it opens, driven through
 * the preference list as a user would drive it. The HostGeocoder shadow answers address lookups.
 * LocationTest supplies the web service, a location fix, a permission grant and geocoder answers,
 * and settle is called in bounded loops until the expected stored state appears. The row helper
 * finds a preference by key and can click it, and choose picks a list-preference entry and checks
 * the stored value and the summary. MainActivityTest.rows reads the prayer rows back after
 * settings change. setUp stores a latitude and longitude, so prayer times can be shown without a
 * lookup.
 */
package com.galtetro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import com.galtetro.support.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class SettingsTest {
    private Application app;
    private Utils utils;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        LocationTest.webService();
        app = RuntimeEnvironment.getApplication();
        new Utils(app);
        utils = Utils.getInstance(app);
        // The empty-latitude test checks that these stored coordinates survive a refused save.
        utils.saveString(Utils.USER_LAT, "21.4225");
        utils.saveString(Utils.USER_LNG, "39.8262");
    }

    /** Opens settings from the main screen's menu. */
    private ActivitySettings open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = (ListView) main.findViewById(R.id.list_menu);
        // Menu item 4 opens settings. main is kept so later checks, such as the language restart,
        // can look at it.
        menu.performItemClick(menu.getAdapter().getView(4, null, menu), 4, 4);
        return Robolectric.buildActivity(ActivitySettings.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The preference with this key; clicks its row when asked. */
    static Preference row(Activity settings, String key, boolean click) {
        // The preference list is the first child of content_frame. A key that is not found ends in
        // an AssertionError naming it.
        ListView list = (ListView) ((ViewGroup) settings.findViewById(R.id.content_frame)).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Preference preference = (Preference) list.getAdapter().getItem(i);
            if (key.equals(preference.getKey())) {
                if (click) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                    // Idling lets the dialog or activity start caused by the click happen before
                    // the caller looks for it.
                    shadowOf(Looper.getMainLooper()).idle();
                }
                return preference;
            }
        }
        throw new AssertionError(key);
    }

    private static String summary(Activity settings, String key) {
        return String.valueOf(row(settings, key, false).getSummary());
    }

    /** Picks an entry in a list preference's dialog, then closes the dialog as its delayed dismiss would. */
    private void choose(Activity settings, String key, String value) {
        ListPreference list = (ListPreference) row(settings, key, true);
        int index = list.findIndexOfValue(value);
        AlertDialog dialog = (AlertDialog) list.getDialog();
        dialog.getListView().performItemClick(null, index, index);
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Checks both the stored value and that the summary now shows the matching entry's label.
        assertEquals(value, utils.loadString(key));
        assertEquals(list.getEntries()[index].toString(), list.getSummary().toString());
    }

    @Test
    public void listChoicesAreSavedShownAndUsedForTheTimes() {
        ActivitySettings settings = open();
        // Before any choice, the time-zone summary is the device's default zone ID.
        assertEquals(Calendar.getInstance().getTimeZone().getID(), summary(settings, "timezone"));
        choose(settings, "method", "4");
        choose(settings, "juristic", "0");
        choose(settings, "higherLatitudes", "3");
        choose(settings, "timeformat", "1");
        choose(settings, "timezone", "Asia/Karachi");
        // A fresh main screen reads the new choices. With Asia/Karachi and 24-hour format, Fajr
        // shows 0x:xx and Isha 2x:xx.
        List<String> rows = MainActivityTest.rows(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertTrue(rows.toString(), rows.get(0).matches(".* 0\\d:\\d\\d"));
        assertTrue(rows.toString(), rows.get(5).matches(".* 2\\d:\\d\\d"));
    }

    @Test
    public void languageRestartsMainInTheChosenLanguage() {
        ActivitySettings settings = open();
        choose(settings, "language", "ar");
        // Choosing "ar" changes the default locale, finishes both main and settings, and starts a
        // new MainActivity.
        assertEquals("ar", Locale.getDefault().getLanguage());
        assertTrue(main.isFinishing());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The rebuilt main shows its title and each of the six row names in Arabic, row by row in
        // list order.
        assertEquals("أوقات الصلاة", main.getSupportActionBar().getTitle().toString());
        String[] names = {"الفجر", "الشروق", "الظهر", "العصر", "المغرب", "العشاء"};
        List<String> rows = MainActivityTest.rows(main);
        for (int i = 0; i < names.length; i++) {
            assertTrue(rows.get(i), rows.get(i).startsWith(names[i] + " "));
        }
    }

    @Test
    public void azanDialogPreviewsSavesRestoresAndResets() {
        String azan3 = "android.resource://com.galtetro/" + R.raw.azan3;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(azan3), new ShadowMediaPlayer.MediaInfo(60000, 0));
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // The listener records every MediaPlayer that gets created, because the dialog's player is
        // not reachable through a field.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        ActivitySettings settings = open();
        ((AudioManager) settings.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        row(settings, "azan", true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Spinner spinner = (Spinner) dialog.findViewById(R.id.spin_alarm);
        spinner.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.btn_play).performClick();
        // The newest player is the one created for the play click.
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(azan3), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        dialog.findViewById(R.id.btn_pause).performClick();
        assertFalse(player.isPlaying());

        dialog.findViewById(R.id.btn_save).performClick();
        // Saving with a sound chosen closes the dialog, stores position "3" and shows the file
        // name as the summary.
        assertFalse(dialog.isShowing());
        assertEquals("3", utils.loadString("azan"));
        assertEquals("azan3", summary(settings, "azan"));

        row(settings, "azan", true);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        spinner = (Spinner) dialog.findViewById(R.id.spin_alarm);
        assertEquals(3, spinner.getSelectedItemPosition());
        // Reset moves the spinner to 0 and stores "0" at once. A save with nothing chosen then
        // keeps the dialog open, shows the select_audio toast and leaves azan_pos at "azan3".
        dialog.findViewById(R.id.btn_reset).performClick();
        assertEquals(0, spinner.getSelectedItemPosition());
        assertEquals("0", utils.loadString("azan"));
        dialog.findViewById(R.id.btn_save).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.select_audio), ShadowToast.getTextOfLatestToast());
        assertEquals("azan3", utils.loadString("azan_pos"));
    }

    @Test
    public void cityAndCoordinatesFollowTheirScreensAndTheDevice() throws Exception {
        ActivitySettings settings = open();
        row(settings, "change_city_manual", true);
        ShadowActivity.IntentForResult manual = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(ActivityManual.class.getName(), manual.intent.getComponent().getClassName());
        // Only the low 16 bits are compared, because that is where the request code passed by the
        // settings fragment ends up.
        assertEquals(5, manual.requestCode & 0xffff);

        // Permission asked by the fragment and granted; no fix yet, so on to the location settings.
        row(settings, "change_city_auto", true);
        ShadowActivity.PermissionsRequest ask = shadowOf(settings).getLastRequestedPermission();
        LocationTest.grant();
        // new int[2] is two zero results, each equal to PERMISSION_GRANTED.
        settings.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[2]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The location-settings request is kept so its result can be delivered at the end of the
        // test.
        ShadowActivity.IntentForResult gps = shadowOf(settings).getNextStartedActivityForResult();

        LocationTest.fix(25.2048, 55.2708);
        LocationTest.geocoder("Dubai", "Dubai", "United Arab Emirates");
        row(settings, "change_city_auto", true);
        // Each loop stops once the expected zone is stored or after 200 settle rounds, so a slow
        // lookup passes and a stuck one ends in the assertions below.
        for (int i = 0; i < 200 && !"Asia/Dubai".equals(utils.loadString("timezone")); i++) {
            LocationTest.settle();
        }
        // The city summary joins the geocoder's three fields with spaces, and latlng shows
        // "lat,lng".
        assertEquals("Dubai Dubai United Arab Emirates", summary(settings, "change_city_auto"));
        assertEquals("25.2048,55.2708", summary(settings, "latlng"));
        assertEquals("Asia/Dubai", summary(settings, "timezone"));
        // The geocoder was called off the main thread.
        assertNotSame(Looper.getMainLooper().getThread(), HostGeocoder.thread);
        row(settings, "latlng", true);

        ShadowActivity.IntentForResult edit = shadowOf(settings).getNextStartedActivityForResult();
        // Code 3 both starts ActivityLatLng and comes back as its result code, and receiveResult
        // hands that result to settings.
        assertEquals(3, edit.requestCode & 0xffff);
        ActivityLatLng latLng = Robolectric.buildActivity(ActivityLatLng.class, edit.intent).setup().get();
        ((EditText) latLng.findViewById(R.id.et_lat)).setText("24.8607");
        ((EditText) latLng.findViewById(R.id.et_lng)).setText("67.0011");
        latLng.findViewById(R.id.btn_save).performClick();
        assertEquals(3, shadowOf(latLng).getResultCode());
        shadowOf(settings).receiveResult(edit.intent, 3, null);
        assertEquals("24.8607,67.0011", summary(settings, "latlng"));

        // Back from the location settings, the location is looked up again.
        LocationTest.fix(3.139, 101.6869);
        LocationTest.geocoder("Kuala Lumpur", "Wilayah Persekutuan", "Malaysia");
        // Even a RESULT_CANCELED result starts a new lookup. With the new fix it ends in the Kuala
        // Lumpur zone, and latlng shows that fix.
        shadowOf(settings).receiveResult(gps.intent, Activity.RESULT_CANCELED, null);
        for (int i = 0; i < 200 && !"Asia/Kuala_Lumpur".equals(utils.loadString("timezone")); i++) {
            LocationTest.settle();
        }
        assertEquals("3.139,101.6869", summary(settings, "latlng"));
    }

    @Test
    public void cityAutomaticClosesItsProgressWithoutAddressAndOffline() throws Exception {
        LocationTest.fix(25.2048, 55.2708);
        // The geocoder answers with an empty address list.
        HostGeocoder.answer = new ArrayList<Address>();
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        row(settings, "change_city_auto", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Waits, for at most 200 rounds, for the progress dialog to close when no address comes
        // back.
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog().isShowing(); i++) {
            LocationTest.settle();
        }
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // With no active network the progress dialog still opens. After three seconds it closes
        // and the no-connection toast is shown.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(settings, "change_city_auto", true);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(app.getString(R.string.lbl_no_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void timeZoneFollowsWhatCityManualStored() {
        utils.saveString("timezone", "Australia/Sydney");
        ActivityController<ActivitySettings> controller = Robolectric.buildActivity(ActivitySettings.class).setup();
        row(controller.get(), "change_city_manual", true);
        // ActivityManual stores the picked place's zone (LocationTest), then settings resumes.
        utils.saveString("timezone", "Asia/Muscat");
        // Pause and resume make settings read the stored zone back into its summary.
        controller.pause().resume();
        assertEquals("Asia/Muscat", summary(controller.get(), "timezone"));
        row(controller.get(), "timezone", true);
        // Opening the time-zone list leaves the stored zone as it was.
        assertEquals("Asia/Muscat", utils.loadString("timezone"));

        // Recreated (rotation, restored process) while a lookup waits; then the language changes.
        LocationTest.fix(25.2048, 55.2708);
        row(controller.get(), "change_city_auto", true);
        // After recreation during a pending lookup and three seconds of looper time, the summary
        // still shows Asia/Muscat.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Asia/Muscat", summary(controller.get(), "timezone"));
        // With the static main reference cleared there is no main screen to finish, yet choosing a
        // language still finishes settings.
        MainActivity.MainActivity = null;
        choose(controller.get(), "language", "en");
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void emptyLatitudeIsRefusedAndTimesStillShow() {
        ActivityLatLng latLng = Robolectric.buildActivity(ActivityLatLng.class).setup().get();
        ((EditText) latLng.findViewById(R.id.et_lat)).setText("");
        // An empty latitude is refused with the nolocation toast and the screen stays open. The
        // stored latitude is unchanged, and main still lists six rows.
        latLng.findViewById(R.id.btn_save).performClick();
        assertEquals(app.getString(R.string.nolocation), ShadowToast.getTextOfLatestToast());
        assertFalse(latLng.isFinishing());
        assertEquals("21.4225", utils.loadString(Utils.USER_LAT));
        assertEquals(6, MainActivityTest.rows(Robolectric.buildActivity(MainActivity.class).setup().get()).size());
    }

    @Test
    public void upClosesEachSettingsAndLocationScreen() {
        Class<?>[] screens = {ActivitySettings.class, ActivityLocation.class, ActivityManual.class, ActivityLatLng.class};
        for (Class<?> screen : screens) {
            Activity activity = (Activity) Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup toolbar = (ViewGroup) activity.findViewById(R.id.toolbar);
            // The toolbar's ImageButton child is the up button, and clicking it must finish each
            // of the four screens.
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                if (toolbar.getChildAt(i) instanceof ImageButton) {
                    toolbar.getChildAt(i).performClick();
                }
            }
            assertTrue(screen.getName(), activity.isFinishing());
        }
    }
}
