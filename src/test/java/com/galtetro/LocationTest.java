/*
 * Robolectric tests of how the app finds and stores the user's place: from a GPS fix, from a typed
 * search, and with no network. Every Geocoder the app creates answers with the list set by
 * geocoder(), through the HostGeocoder shadow. Background lookups are waited out by calling
 * settle() up to 200 times. The tests then read the values saved through Utils and the screen
 * started next. The static helpers are package-visible so other test classes can reuse them.
 */
package com.galtetro;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galtetro.adapter.PickupLocationAdapter;
import com.galtetro.support.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import stubs.webservice.WebServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class LocationTest {
    /**
     * Static, so every test and every class that calls webService() shares one stub; synchronized
     * together with the null check, it starts only once.
     */
    private static WebServiceStub server;
    private Application app;
    private Utils utils;

    /** The web-service replacement, started once for the JVM (SettingsTest uses it too). */
    static synchronized void webService() throws Exception {
        if (server == null) {
            server = WebServiceStub.start();
            server.applySystemProperties();
        }
    }

    /** Location permission and GPS on, no fix. */
    static LocationManager grant() {
        // Grants both location permissions and turns the GPS provider on without giving a fix, so
        // location is available but still unknown.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return lm;
    }

    /** The device's GPS fix. */
    static void fix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Stamped with the current time, then fed to the shadowed LocationManager as a GPS update.
        fix.setTime(System.currentTimeMillis());
        shadowOf(grant()).simulateLocation(fix);
    }

    /** The host geocoder's answer. */
    static void geocoder(String city, String state, String country) {
        Address address = new Address(Locale.ENGLISH);
        address.setLocality(city);
        address.setAdminArea(state);
        address.setCountryName(country);
        // Only names are set on the address, with no coordinates; the one-element list becomes the
        // answer to every geocoder lookup.
        HostGeocoder.answer = Collections.singletonList(address);
    }

    /** Runs the main looper while AsyncTasks work on their threads. */
    static void settle() throws InterruptedException {
        // Advances the main looper by 200 ms of virtual time, then sleeps 50 ms of real time so
        // worker threads can finish and post back. Callers loop this up to 200 times, which is at
        // most about ten seconds of real sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Thread.sleep(50);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        webService();
        app = RuntimeEnvironment.getApplication();
        new Utils(app);
        utils = Utils.getInstance(app);
    }

    @Test
    public void automaticLocationSavesFixPlaceAndZoneThenShowsMenu() throws Exception {
        fix(3.139, 101.6869);
        geocoder("Kuala Lumpur", "Wilayah Persekutuan", "Malaysia");
        // With no saved place, MainActivity starts the location screen, which is built here from
        // that intent; the loop then waits until that screen starts its next one.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityLocation location = Robolectric.buildActivity(ActivityLocation.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Intent next = null;
        for (int i = 0; i < 200 && (next = shadowOf(location).getNextStartedActivity()) == null; i++) {
            settle();
        }
        assertMainWithMenu(location, next);
        // The coordinates are stored as the same decimal strings as the fix, and the zone is
        // stored as an IANA id under the literal key "timezone".
        assertEquals("3.139", utils.loadString(Utils.USER_LAT));
        assertEquals("101.6869", utils.loadString(Utils.USER_LNG));
        assertEquals("Kuala Lumpur", utils.loadString(Utils.USER_CITY));
        assertEquals("Asia/Kuala_Lumpur", utils.loadString("timezone"));
        // The geocoder must have run on a thread other than the main one.
        assertNotSame(Looper.getMainLooper().getThread(), HostGeocoder.thread);
        // Building MainActivity from the intent it was handed back, which carries menu_show, must
        // show the menu.
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.list_menu).getVisibility());
    }

    @Test
    public void automaticWithoutFixClearsPlaceAndOffersLocationSettings() throws Exception {
        grant();
        // A previously saved city must be cleared when no fix arrives.
        utils.saveString(Utils.USER_CITY, "Old town");
        ActivityLocation location = Robolectric.buildActivity(ActivityLocation.class,
                new Intent(app, ActivityLocation.class).putExtra("type", "main")).setup().get();
        // Three seconds of virtual time let the screen react to the missing fix; its dialog's
        // positive button must then open the system location settings.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("", utils.loadString(Utils.USER_CITY));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.lbl_enable_loaction), shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(location).getNextStartedActivity().getAction());
    }

    @Test
    public void manualPickListsSuggestionsAndReturnsPlaceAndZone() throws Exception {
        geocoder("Mecca", "Makkah Province", "Saudi Arabia");
        ActivityLocation location = Robolectric.buildActivity(ActivityLocation.class,
                new Intent(app, ActivityLocation.class).putExtra("type", "main")).setup().get();
        location.findViewById(R.id.manual).performClick();
        // Manual entry is started for a result with request code 1; that result is later handed
        // back with receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(location).getNextStartedActivityForResult();
        assertEquals(ActivityManual.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(1, request.requestCode);
        ActivityManual manual = Robolectric.buildActivity(ActivityManual.class, request.intent).setup().get();
        ((EditText) manual.findViewById(R.id.pl_address)).setText("Mec");
        ListView list = (ListView) manual.findViewById(R.id.pl_searchlist);
        // Typing starts a search that finishes off the main thread, and the list has no adapter
        // until results are back, so the loop waits for the adapter.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            settle();
        }
        // One row for the one geocoder address: the city on the first line and the country on the
        // second, without the province set on the address.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Mecca", text(row, R.id.pladapter_address1));
        assertEquals("Saudi Arabia", text(row, R.id.pladapter_address2));

        // Clicking the row must save the place and finish with RESULT_OK. The saved coordinates
        // are not in the geocoder answer built here, which sets names only.
        list.performItemClick(row, 0, 0);
        for (int i = 0; i < 200 && !manual.isFinishing(); i++) {
            settle();
        }
        assertEquals(ActivityManual.RESULT_OK, shadowOf(manual).getResultCode());
        assertEquals("21.4225", utils.loadString(Utils.USER_LAT));
        assertEquals("39.8262", utils.loadString(Utils.USER_LNG));
        assertEquals("Mecca", utils.loadString(Utils.USER_CITY));
        assertEquals("Asia/Riyadh", utils.loadString("timezone"));
        assertNotSame(Looper.getMainLooper().getThread(), HostGeocoder.thread);

        // Handing the manual screen's result back to the location screen must make it start
        // MainActivity with the menu, and then finish.
        shadowOf(location).receiveResult(request.intent, ActivityManual.RESULT_OK, shadowOf(manual).getResultIntent());
        assertMainWithMenu(location, shadowOf(location).getNextStartedActivity());
    }

    @Test
    public void suggestionRowSplitsAtFirstCommaOnly() {
        PickupLocationAdapter adapter = new PickupLocationAdapter(app,
                new ArrayList<String>(Arrays.asList("Mecca, Makkah, Saudi Arabia", "Singapore")));
        // A text with several commas is split at its first comma only, and a text with none hides
        // the second line.
        View row = adapter.getView(0, null, null);
        assertEquals("Mecca", text(row, R.id.pladapter_address1));
        assertEquals("Makkah, Saudi Arabia", text(row, R.id.pladapter_address2));
        row = adapter.getView(1, null, null);
        assertEquals("Singapore", text(row, R.id.pladapter_address1));
        assertEquals(View.GONE, row.findViewById(R.id.pladapter_address2).getVisibility());
    }

    @Test
    public void offlineEveryLocationPathToastsNoConnection() throws Exception {
        // A fix is present, but the active network reports WiFi disconnected, so each path that
        // needs the network must stop at the no-connection toast.
        fix(21.4225, 39.8262);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.DISCONNECTED));
        ActivityLocation location = Robolectric.buildActivity(ActivityLocation.class,
                new Intent(app, ActivityLocation.class).putExtra("type", "main")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // ShadowToast counts every toast in the test, so the expected count climbs by one per
        // path: automatic, manual button, settings row, typed search.
        assertNoConnection(1);

        location.findViewById(R.id.manual).performClick();
        assertNoConnection(2);
        assertNull(shadowOf(location).getNextStartedActivity());

        utils.saveString(Utils.USER_LAT, "21.4225");
        utils.saveString(Utils.USER_LNG, "39.8262");
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        // The settings path needs a saved place first; clicking its change_city_manual row must
        // show a toast and start nothing.
        SettingsTest.row(settings, "change_city_manual", true);
        assertNoConnection(3);
        assertNull(shadowOf(settings).getNextStartedActivity());

        ActivityManual manual = Robolectric.buildActivity(ActivityManual.class).setup().get();
        ((EditText) manual.findViewById(R.id.pl_address)).setText("Mec");
        settle();
        assertNoConnection(4);
        // Typing while offline must show a toast and leave the suggestion list without an adapter.
        assertNull(((ListView) manual.findViewById(R.id.pl_searchlist)).getAdapter());
    }

    private static void assertMainWithMenu(Activity location, Intent next) {
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("menu_show", false));
        assertTrue(location.isFinishing());
    }

    private void assertNoConnection(int toasts) {
        // Both the total toast count and the latest toast text are checked, so a second toast on
        // one path also fails.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.lbl_no_connection), ShadowToast.getTextOfLatestToast());
    }
}
