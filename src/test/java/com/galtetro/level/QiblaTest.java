/*
 * Drives the Level activity under Robolectric to check its qibla label, distance, address, map
 * line and marker, map buttons, compass mode and level beep. Each test grants or withholds
 * location permission and registers only the sensors it wants before the activity is built,
 * because open simulates a London GPS fix, sets the activity up and drains the main looper. Sensor
 * readings go straight to the listeners the shadow SensorManager holds, clicks advance the looper
 * a second, and private fields are read by reflection.
 */
package com.galtetro.level;

import android.Manifest;
import android.app.Application;
import com.galtetro.HostGeocoder;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galtetro.R;
import com.galtetro.support.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class QiblaTest {

    private Application app;
    private SensorManager sensors;
    /**
     * Kept so a test can pause, resume or make visible the same activity that level refers to.
     */
    private ActivityController<Level> controller;
    private Level level;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        new Utils(app);
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Address address = new Address(Locale.ENGLISH);
        address.setAddressLine(0, "Westminster, London SW1A, UK");
        // A one-entry list, so this line is the address the location test expects on screen.
        HostGeocoder.answer = Collections.singletonList(address);
    }

    /**
     * With permitted false nothing is granted, and with no sensor types none are registered; tests
     * use both cases. The fix is simulated before setup so it is already there when the activity
     * starts.
     */
    private void open(boolean permitted, int... sensorTypes) {
        if (permitted) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        for (int type : sensorTypes) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
        // London, shown rounded as Lat 51.51, Lng -0.13.
        fix(51.5074, -0.1278);
        controller = Robolectric.buildActivity(Level.class).setup();
        level = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Stamped with the current time so it is a fresh reading.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    private String text(int id) {
        return ((TextView) level.findViewById(id)).getText().toString().trim();
    }

    private void click(int id) {
        level.findViewById(id).performClick();
        // A second of looper time lets delayed work posted by the click run before the next
        // assert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private void send(int type, float x, float y, float z) {
        // Null if the type was not registered in open, so tests only send types they added.
        Sensor sensor = sensors.getDefaultSensor(type);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{x, y, z}).build(), sensor);
    }

    private static Object get(Object o, String name) throws Exception {
        // Climbs from the object's class through its superclasses, so inherited fields are found
        // too; a name no class declares runs past Object and ends in a NullPointerException.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
    }

    @Test
    public void locationGivesQiblaBearingDistanceAddressMarkerAndLine() throws Exception {
        open(true, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        assertEquals("Qibla: 118.99°", text(R.id.tv_qibla_degree));
        assertEquals("Distance to the Kaaba: 4793.77 km", text(R.id.tv_kabah_distance));
        assertEquals("Lat 51.51, Lng -0.13", text(R.id.tv_latlng));
        assertEquals("Westminster, London SW1A, UK", text(R.id.tv_latlng_location));
        // The line's private points: the user's position first, then the Kaaba end.
        List<?> line = (List<?>) get(level.polyline, "points");
        assertEquals(51.5074, ((LatLng) line.get(0)).latitude, 1e-9);
        assertEquals(21.42251, ((LatLng) line.get(1)).latitude, 1e-9);
        assertEquals(39.826168, ((LatLng) line.get(1)).longitude, 1e-9);
        LatLng mecca = (LatLng) get(level.marker_mecca, "position");
        assertEquals("Mecca", get(level.marker_mecca, "title"));
        // Level.bearing from London to the marker's position agrees with the label to 0.01°.
        assertEquals(118.99, Level.bearing(51.5074, -0.1278, mecca.latitude, mecca.longitude), 0.01);
    }

    @Test
    public void withoutPermissionAsksForIt() {
        open(false);
        assertEquals(app.getString(R.string.permission_denied), text(R.id.tv_kabah_distance));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(level).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void zoomMyLocationMapTypeAndNorthUp() throws Exception {
        open(true, Sensor.TYPE_MAGNETIC_FIELD);
        GoogleMap map = (GoogleMap) get(level, "mMap");
        // Two zoom-outs reach 16, so the view opens at 18; three zoom-ins from 16 stop at 18, so
        // 18 is also the highest zoom the button reaches.
        click(R.id.iv_zoomout);
        click(R.id.iv_zoomout);
        assertEquals(16f, map.getCameraPosition().zoom, 0);
        click(R.id.iv_zoomin);
        assertEquals(17f, map.getCameraPosition().zoom, 0);
        click(R.id.iv_zoomin);
        click(R.id.iv_zoomin);
        assertEquals(18f, map.getCameraPosition().zoom, 0);

        // The button cycles hybrid, satellite, normal, so the fourth press returns to hybrid.
        int[] types = {GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_HYBRID};
        for (int type : types) {
            click(R.id.btn_map_type);
            assertEquals(type, get(map, "mapType"));
        }

        // Turns the camera to 45° so the compass button has a rotation to clear.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder(map.getCameraPosition()).bearing(45).build()));
        click(R.id.iv_compass);
        assertEquals(0f, map.getCameraPosition().bearing, 0);

        // A new fix leaves the view where it was; "my location" goes to it.
        fix(48.8566, 2.3522);
        // The zoom-out leaves zoom 17 and the old position; the GPS button then centres on Paris,
        // recomputes the qibla as 119.16° and restores zoom 18.
        click(R.id.iv_zoomout);
        assertEquals("Lat 51.51, Lng -0.13", text(R.id.tv_latlng));
        click(R.id.iv_gps);
        assertEquals("Lat 48.86, Lng 2.35", text(R.id.tv_latlng));
        assertEquals("Qibla: 119.16°", text(R.id.tv_qibla_degree));
        assertEquals(18f, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void compassTurnsMapShowsTurnAndMagneticInterference() throws Exception {
        open(true, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        GoogleMap map = (GoogleMap) get(level, "mMap");
        click(R.id.btn_compass);
        assertEquals(View.VISIBLE, level.findViewById(R.id.tv_magnetometer).getVisibility());
        assertEquals(View.GONE, level.findViewById(R.id.iv_compass).getVisibility());
        // Lying flat, heading east: 90° from north.
        send(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        // Flat, a field of (-30, 0, -40) µT is read as heading 90°; its strength is √(30² + 40²) =
        // 50 µT.
        send(Sensor.TYPE_MAGNETIC_FIELD, -30, 0, -40);
        send(Sensor.TYPE_MAGNETIC_FIELD, -30, 0, -40);
        assertEquals(90f, map.getCameraPosition().bearing, 0.1);
        // Turn is qibla minus heading: 118.99 − 90 = 28.99°.
        assertEquals("Turn: 28.99°", text(R.id.tv_qibla_compass_degree));
        assertEquals("Magnetic field: 50 µT", text(R.id.tv_magnetometer));
        assertEquals(View.GONE, level.magnetometer_notif.getVisibility());
        // √(60² + 40²) ≈ 72 µT shows the interference notice that 50 µT left hidden.
        send(Sensor.TYPE_MAGNETIC_FIELD, -60, 0, -40);
        assertEquals(View.VISIBLE, level.magnetometer_notif.getVisibility());

        // Leaving compass mode brings the north-up button back and unregisters the accelerometer
        // listener.
        click(R.id.btn_compass);
        assertEquals(View.VISIBLE, level.findViewById(R.id.iv_compass).getVisibility());
        assertFalse(shadowOf(sensors).hasListener(level, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)));
    }

    @Test
    public void compassTurnStaysWithinAFullCircle() throws Exception {
        open(true, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        click(R.id.btn_compass);
        // Lying flat, heading 150°: the qibla (118.99°) is 31.01° to the left, 328.99° round.
        send(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        send(Sensor.TYPE_MAGNETIC_FIELD, -15, -25.98f, -40);
        send(Sensor.TYPE_MAGNETIC_FIELD, -15, -25.98f, -40);
        // 118.99 − 150 = −31.01, and adding 360 keeps the turn between 0 and 360.
        assertEquals("Turn: 328.99°", text(R.id.tv_qibla_compass_degree));
    }

    @Test
    public void buttonsWaitForTheMapAndTheFirstFix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        // Created and started but not resumed, so these two clicks come before the map and any fix
        // exist and must not throw.
        controller = Robolectric.buildActivity(Level.class).create().start();
        level = controller.get();
        level.findViewById(R.id.iv_compass).performClick();
        level.findViewById(R.id.btn_map_type).performClick();
        controller.resume().visible();
        // No fix is simulated here and only the magnetic sensor exists, so the compass button
        // leaves the north-up button shown.
        click(R.id.iv_gps);
        click(R.id.btn_compass);
        assertEquals(View.VISIBLE, level.findViewById(R.id.iv_compass).getVisibility());
    }

    @Test
    public void withoutSensorsTellsSo() {
        open(true);
        // With no sensors the not_supported toast appears at start, and the compass button then
        // toasts no_sensor and keeps the field label hidden.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.not_supported)));
        click(R.id.btn_compass);
        assertEquals(app.getString(R.string.no_sensor), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, level.findViewById(R.id.tv_magnetometer).getVisibility());
    }

    @Test
    public void levelBeepsWhenLevelAndSoundOn() throws Exception {
        open(true, Sensor.TYPE_ACCELEROMETER);
        send(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        // A flat reading under the default preferences plays no beep.
        assertFalse(shadowOf((android.media.SoundPool) get(level, "soundPool")).wasResourcePlayed(R.raw.bip));

        // Toggles the first item of the preference list, then pauses and resumes Level so it reads
        // the change.
        shadowOf(level).clickMenuItem(R.id.preferences);
        Intent intent = shadowOf(level).getNextStartedActivity();
        LevelPreferences prefs = Robolectric.buildActivity(LevelPreferences.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) prefs.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        controller.pause().resume();

        // Read after the resume so the asserts see the pool the resumed activity holds.
        android.media.SoundPool pool = (android.media.SoundPool) get(level, "soundPool");
        // Tilted 2 m/s² along x is not level, so no beep.
        send(Sensor.TYPE_ACCELEROMETER, 2, 0, 9.6f);
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.bip));
        send(Sensor.TYPE_ACCELEROMETER, 0.1f, -0.1f, 9.81f);
        // A 0.1 tilt counts as level and beeps once; staying level on the next reading does not
        // beep again.
        assertEquals(1, shadowOf(pool).getResourcePlaybacks(R.raw.bip).size());
        send(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        assertEquals(1, shadowOf(pool).getResourcePlaybacks(R.raw.bip).size());
    }
}
