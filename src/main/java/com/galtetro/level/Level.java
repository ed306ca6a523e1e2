/*
 * Runs a qibla screen. A map shows a point, a geodesic line from it to fixed qibla coordinates,
 * and north, south and qibla markers placed around the camera target. A footer shows the qibla
 * bearing, the coordinates, the distance and a geocoded address. onMapReady stores the map and the
 * qibla point and then calls getLocation, and the first fix in onLocationChanged seeds the
 * position and installs the camera listener that keeps markers and footer in step. Sensor events
 * reach onSensorChanged, which reports field strength and the qibla angle relative to the heading,
 * and turns the camera in compass mode. The compass button switches that mode and which sensors
 * are registered, while an OrientationProvider separately drives the level view and an optional
 * beep.
 */
package com.galtetro.level;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.galtetro.R;
import com.galtetro.level.orientation.Orientation;
import com.galtetro.level.orientation.OrientationListener;
import com.galtetro.level.orientation.OrientationProvider;
import com.galtetro.level.view.LevelView;
import com.galtetro.support.Utils;
import com.yayandroid.locationmanager.LocationBaseActivity;
import com.yayandroid.locationmanager.LocationConfiguration;
import com.yayandroid.locationmanager.LocationManager;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

import static java.lang.Math.PI;
import static java.lang.Math.asin;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

/**
 * The fields below are written from click handlers, sensor events, the location callback and the
 * map camera listener. latitude and longitude hold the point that the footer, line and markers
 * describe: the camera target outside compass mode, and the fix after the first fix or a
 * my-location click.
 */
public class Level extends LocationBaseActivity implements OrientationListener, SensorEventListener, OnMapReadyCallback, View.OnClickListener, EasyPermissions.PermissionCallbacks {
    private float currentDegree = 0f;
    double lat_qibla, lon_qibla;
    /**
     * Qibla bearing, formatted by df, from the last updateMarker call or compass-reset click.
     * onSensorChanged parses it back and skips the relative angle while it is "0", as it is before
     * any marker update.
     */
    String angleFormated = "0";
    Typeface tf, tf1;
    int sensorValue = 0;
    RelativeLayout lyt_magnetometer, lyt_compass;
    /**
     * Keeps at most two decimals and drops trailing zeros, e.g. 21.42251 gives "21.42" and 18.0
     * gives "18".
     */
    DecimalFormat df;

    private float[] geomag = new float[3];
    private SensorManager sensorManager = null;

    private float[] mRotationMatrix = new float[16];
    private Location mLocation;
    private float mDeclination;
    private boolean mStateBtnCompass = false;

    private GoogleMap mMap;
    double latitude = 0;
    double longitude = 0;
    /**
     * Relative qibla angle from the previous magnetic event. It is compared against the new angle
     * so that the label changes only on moves of more than 0.5 degree.
     */
    float prev_degree;

    /**
     * Zoom used for recentring; onClick also treats 18 as the top of the zoom-in range.
     */
    float defaultZoom = 18;
    Marker marker_mecca, marker_mylocation, marker_north, marker_south;

    /**
     * Latest accelerometer and magnetometer arrays. A rotation matrix is only built when both are
     * set, so clearing mGravity stops heading updates.
     */
    float[] mGravity = null;
    float[] mGeomagnetic = null;

    ImageView iv_zoomin, iv_zoomout, btn_compass, iv_gps, iv_compass;
    ImageView magnetometer_notif, btn_map_type;
    Polyline polyline;

    ImageView level_notif;
    TextView tv_magnetometer, tv_kabah_distance;
    private TextView tv_latlng_location, tv_qibla_degree, tv_qibla_compass_degree;

    private LevelView view;
    private SoundPool soundPool;
    private int bipSoundID;
    private int bipRate;
    private OrientationProvider provider;
    private long lastBip;

    Sensor accelerometer;
    Sensor magnetometer;
    private SensorManager mSensorManager;
    /**
     * Azimuth in degrees from the previous successful rotation matrix, used to tell whether the
     * heading moved enough to turn the camera.
     */
    public double angle;
    double azimut;
    private TextView tv_latlng;
    public double magnetometer_val;
    public double x, y, z;

    LatLngBounds bounds;
    /**
     * Static handle for getContext and getProvider; it is set in onCreate and cleared in
     * onDestroy.
     */
    private static Level CONTEXT;
    private boolean soundEnabled;
    private static final int DIALOG_CALIBRATE_ID = 1;
    private static final int TOAST_DURATION = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Publishes this instance for the static getters before any other setup.
        CONTEXT = this;
        boolean con = Utils.getInstance(Level.this).isOnline();
        AdView adView = (AdView) findViewById(R.id.adMob1);
        Utils.getInstance(Level.this).banner_ad(adView, con);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#ffffff\">" + getString(R.string.tlt_qibla) + "</font>"));

        Utils.getInstance(this).Analytics(getString(R.string.tlt_qibla));
        tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        tf1 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        lyt_compass = (RelativeLayout) findViewById(R.id.lyt_compass);
        // Formatted values are parsed back with Float.parseFloat, so the separator must be '.'
        df = new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.ENGLISH));

        lyt_magnetometer = (RelativeLayout) findViewById(R.id.lyt_magnetometer);
        view = (LevelView) findViewById(R.id.level);
        tv_magnetometer = (TextView) findViewById(R.id.tv_magnetometer);
        tv_latlng = (TextView) findViewById(R.id.tv_latlng);
        tv_kabah_distance = (TextView) findViewById(R.id.tv_kabah_distance);
        btn_compass = (ImageView) findViewById(R.id.btn_compass);
        btn_map_type = (ImageView) findViewById(R.id.btn_map_type);
        tv_latlng_location = (TextView) findViewById(R.id.tv_latlng_location);
        iv_zoomin = (ImageView) findViewById(R.id.iv_zoomin);
        iv_zoomout = (ImageView) findViewById(R.id.iv_zoomout);
        level_notif = (ImageView) findViewById(R.id.level_notif);
        magnetometer_notif = (ImageView) findViewById(R.id.magnetometer_notif);
        iv_gps = (ImageView) findViewById(R.id.iv_gps);
        iv_compass = (ImageView) findViewById(R.id.iv_compass);
        tv_qibla_degree = (TextView) findViewById(R.id.tv_qibla_degree);
        tv_qibla_compass_degree = (TextView) findViewById(R.id.tv_qibla_compass_degree);


        tv_qibla_compass_degree.setTypeface(tf1);
        tv_qibla_degree.setTypeface(tf1);
        tv_latlng_location.setTypeface(tf1);
        tv_latlng.setTypeface(tf1);
        tv_magnetometer.setTypeface(tf1);

        btn_compass.setOnClickListener(this);
        iv_zoomin.setOnClickListener(this);
        iv_zoomout.setOnClickListener(this);
        btn_map_type.setOnClickListener(this);
        iv_gps.setOnClickListener(this);
        iv_compass.setOnClickListener(this);
        lyt_compass.setOnClickListener(this);

        // The level surface sits above the map window and uses a transparent pixel format, so the
        // map shows through around what it draws.
        view.setZOrderOnTop(true);
        view.getHolder().setFormat(PixelFormat.TRANSPARENT);

        // One-stream pool on the ring stream for the level beep; bipRate is the minimum gap in
        // milliseconds between two beeps.
        soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
        bipSoundID = soundPool.load(this, R.raw.bip, 1);
        bipRate = getResources().getInteger(R.integer.bip_rate);

        // Listener registration goes through sensorManager, while the default sensors below are
        // looked up through mSensorManager.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        LocationManager.setLogType(2);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        mStateBtnCompass = false;

        // Without a magnetometer the strength label stays hidden, and the compass button shows a
        // toast instead of entering compass mode.
        if (magnetometer == null) {
            tv_magnetometer.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View clickedView) {
        // Rounded zoom for the range checks, taken from the camera once the map exists. For
        // example, 17.6 rounds to 18, which counts as the top and disables zoom in.
        int curzoom = Math.round(defaultZoom);
        if (mMap != null) {
            curzoom = Math.round(mMap.getCameraPosition().zoom);
        }

        switch (clickedView.getId()) {
            case R.id.iv_gps:
                // My location needs the first fix.
                if (mLocation != null) {
                    zoomMap(2);
                }
                break;
            case R.id.iv_compass:
                // Compass
                if (mMap == null) break;
                // Recomputes the qibla bearing from the current point and turns the map back to
                // north-up. builder(oldPos) keeps the target, zoom and tilt.
                angleFormated = df.format(bearing(latitude, longitude, lat_qibla, lon_qibla));
                CameraPosition oldPos = mMap.getCameraPosition();
                CameraPosition pos = CameraPosition.builder(oldPos).bearing(0).build();
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
                break;
            case R.id.iv_zoomin:
                // Zoom In
                if (curzoom < 18) {
                    if (!mStateBtnCompass) {
                        zoomMap(0);
                    }
                } else {
                    iv_zoomin.setBackground(ContextCompat.getDrawable(this, R.drawable.zoomin_disable));
                }
                break;
            case R.id.iv_zoomout:
                // Zoom Out
                if (curzoom > 2) {
                    if (!mStateBtnCompass) {
                        zoomMap(1);
                    }
                } else {
                    iv_zoomout.setBackground(ContextCompat.getDrawable(this, R.drawable.zoomout_disable));
                }
                break;
            case R.id.btn_map_type:
                // Map Type Changer
                if (mMap == null) break;
                // Increments before use, so the icon index matches the type being set. Starting at
                // 0, clicks give hybrid (1), then satellite (2, then reset to -1), then normal (0)
                // again.
                mtype++;
                btn_map_type.setImageResource(map_type[mtype]);
                if (mtype == 0) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                } else if (mtype == 1) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                } else if (mtype == 2) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
                if (mtype == 2) {
                    mtype = -1;
                }
                break;
            case R.id.btn_compass:
                // State in Screen
                if (magnetometer == null) {
                    Toast.makeText(this, getString(R.string.no_sensor), Toast.LENGTH_SHORT).show();
                } else if (mMap != null && mLocation != null) {
                    // The first fix also places the north and south markers.
                    if (!mStateBtnCompass) {
                        // Entering compass mode hides the north and south markers, recentres on
                        // the fix at the default zoom, and shows the magnetometer panel and level
                        // view. It locks both zoom buttons and zoom gestures so that only the
                        // heading moves the camera.
                        marker_north.setVisible(false);
                        marker_south.setVisible(false);

                        CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()));
                        CameraUpdate zoom_camera = CameraUpdateFactory.zoomTo(defaultZoom);
                        
                        mMap.moveCamera(center);
                        mMap.animateCamera(zoom_camera, 2000, null);

                        btn_compass.setImageResource(R.drawable.ic_pause);

                        iv_compass.setVisibility(View.GONE);

                        tv_magnetometer.setVisibility(View.VISIBLE);
                        lyt_magnetometer.setVisibility(View.VISIBLE);

                        view.setVisibility(View.VISIBLE);

                        // Runs while mStateBtnCompass is still false, so this call repositions the
                        // north and south markers and makes them visible again.
                        updateMarker(mLocation.getLatitude(), mLocation.getLongitude());
                        iv_zoomin.setBackground(ContextCompat.getDrawable(this, R.drawable.zoomin_disable));
                        iv_zoomout.setBackground(ContextCompat.getDrawable(this, R.drawable.zoomout_disable));
                        mMap.getUiSettings().setZoomGesturesEnabled(false);

                        // Set before the delayed task, so its updateMarker call takes the compass
                        // branch and hides the north and south markers.
                        mStateBtnCompass = true;

                        // After 500 ms the accelerometer is added next to the magnetometer, which
                        // lets onSensorChanged build a heading, and the markers are redrawn for
                        // the fix.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                registerCompass();
                                updateMarker(mLocation.getLatitude(), mLocation.getLongitude());
                            }
                        }, 500);
                    } else {
                        // Leaving compass mode restores the markers, zoom gestures, compass reset
                        // button and zoom-out image, and hides the magnetometer panel and level
                        // view.
                        marker_north.setVisible(true);
                        marker_south.setVisible(true);

                        iv_zoomout.setBackground(ContextCompat.getDrawable(this, R.drawable.zoomout));
                        btn_compass.setImageResource(R.drawable.ic_play);

                        iv_compass.setVisibility(View.VISIBLE);

                        tv_magnetometer.setVisibility(View.GONE);
                        lyt_magnetometer.setVisibility(View.GONE);

                        view.setVisibility(View.GONE);

                        mMap.getUiSettings().setZoomGesturesEnabled(true);
                        mStateBtnCompass = false;


                        Handler handler = new Handler();
                        // The sensor switch back to magnetometer only is also delayed by 500 ms.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                unregisterCompass();
                            }
                        }, 500);
                    }
                }
                break;
        }
    }

    /**
     * mode 0 adds one zoom level and mode 1 removes one, both animated over 1 s around the current
     * target. mode 2 recentres on the fix at defaultZoom and needs mLocation to be set, which
     * onClick checks first. Any other mode animates to the current zoom.
     */
    public void zoomMap(int mode) {
        if (mMap != null) {
            float zoom = mMap.getCameraPosition().zoom;

            switch (mode) {
                case 0:
                    // in
                    zoom = zoom + 1;
                    break;
                case 1:
                    // out
                    zoom = zoom - 1;
                    break;
                case 2:
                    // my location
                    zoom = defaultZoom;
                    // Recentring also moves the described point to the fix, so the footer and
                    // markers follow it.
                    latitude = mLocation.getLatitude();
                    longitude = mLocation.getLongitude();
                    break;
            }
            CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude));
            CameraUpdate zoom_camera = CameraUpdateFactory.zoomTo(zoom);
            if (mode == 2) {
                // The centre jumps at once and the zoom animates over 5 s. The markers are redrawn
                // after 1 s, since updateMarker reads the visible region at that moment.
                mMap.moveCamera(center);
                mMap.animateCamera(zoom_camera, 5000, null);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateMarker(mLocation.getLatitude(), mLocation.getLongitude());
                    }
                }, 1000);


            } else {
                mMap.animateCamera(zoom_camera, 1000, null);
            }

            // Re-enables the button images after a move. For example, zooming in from 17 to 18
            // re-enables zoom out, while zoom in keeps whatever image it had.
            if (zoom > 2) {
                iv_zoomout.setBackground(ContextCompat.getDrawable(this, R.drawable.zoomout));
            }

            if (zoom < 18) {
                iv_zoomin.setBackground(ContextCompat.getDrawable(this, R.drawable.zoom));
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Outside compass mode the camera keeps its zoom, so a new fix does not undo the user's
        // zoom; in compass mode it snaps to defaultZoom.
        float zoom;
        if (mStateBtnCompass) {
            zoom = defaultZoom;
        } else {
            zoom = mMap.getCameraPosition().zoom;
        }
        mLocation = location;
        // A latitude of exactly 0 marks that no position has been seeded yet. The first fix sets
        // the point, draws the markers and line, and installs the camera listener.
        if (latitude == 0) {
            zoom = defaultZoom;
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            updateMarker(latitude, longitude);
            onCameraChange();
        }
        // Later fixes only update mLocation. The camera and the my-location marker stay on
        // latitude and longitude, which then change through the camera listener or a my-location
        // click.
        CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude));
        CameraUpdate zoom_camera = CameraUpdateFactory.zoomTo(zoom);
        mMap.moveCamera(center);
        mMap.animateCamera(zoom_camera);

        if (marker_mylocation == null) {
            marker_mylocation = mMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude))
                    .title(getString(R.string.my_location)));
        } else {
            marker_mylocation.setPosition(new LatLng(latitude, longitude));
        }
    }

    /**
     * Draws a two-point geodesic line from the given point to the qibla coordinates. It removes
     * the previous line first, so at most one line held by this field is on the map.
     */
    public void addPolyline(double latitude, double longitude) {
        PolylineOptions mapPolyLine = new PolylineOptions().color(Color.BLUE).width(4);
        mapPolyLine.add(new LatLng(latitude, longitude));
        mapPolyLine.add(new LatLng(lat_qibla, lon_qibla));
        if (polyline != null) {
            polyline.remove();
        }
        polyline = mMap.addPolyline(mapPolyLine);
        polyline.setGeodesic(true);
    }

    /**
     * Jumps the camera to the current point at defaultZoom, then installs the listener; a later
     * call replaces the earlier listener.
     */
    public void onCameraChange() {
        if (mMap != null) {
            // Center the camera on the current position.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), defaultZoom));
            mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                private float currentZoom = -1;

                @Override
                public void onCameraChange(CameraPosition pos) {
                    // Camera moves feed the point only while the "mMapIsTouched" flag read through
                    // Utils is false and compass mode is off. In compass mode the heading rotates
                    // the camera, and the point stays on the fix.
                    boolean mapIsTouched = Utils.getInstance(Level.this).getBoolean("mMapIsTouched");
                    if (!mapIsTouched) {
                        if (!mStateBtnCompass) {
                            currentZoom = Math.round(pos.zoom);
                            latitude = pos.target.latitude;
                            longitude = pos.target.longitude;
                            // The footer runs before updateMarker here, so it shows the bearing
                            // computed for the previous point.
                            updateFooter();
                            updateMarker(latitude, longitude);
                        }
                    }
                }
            });
        }
    }

    /**
     * Fills the footer from the shared fields. Distance is in kilometres from distFrom and
     * formatted by df, e.g. 4321.987 gives "4321.99", and the address lookup runs last.
     */
    public void updateFooter() {
        tv_qibla_degree.setText(getString(R.string.qibla_degree,angleFormated));
        tv_latlng.setText(getString(R.string.latlng_current,df.format(latitude),df.format(longitude)));
        tv_kabah_distance.setText(getString(R.string.kabah_distance,df.format(distFrom(latitude, longitude, lat_qibla, lon_qibla))));
        getAddress();
    }

    /**
     * Recomputes the bearing, then draws the line and the markers. Markers are created on the
     * first call and moved on later ones. updateMarker needs mMap to be set, and it reads the
     * visible region so that markers stay on screen.
     */
    public void updateMarker(double latitude, double longitude) {
        angleFormated = df.format(bearing(latitude, longitude, lat_qibla, lon_qibla));
        LatLngBounds curScreen = mMap.getProjection().getVisibleRegion().latLngBounds;
        addPolyline(latitude, longitude);

        if (marker_mylocation == null) {
            marker_mylocation = mMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude))
                    .title("Marker"));
        } else {
            marker_mylocation.setPosition(new LatLng(latitude, longitude));
        }
        if (marker_north == null) {
            // When first created, the north and south markers sit on the top and bottom edges of
            // the visible region along the point's meridian.
            marker_north = mMap.addMarker(new MarkerOptions().position(new LatLng(curScreen.northeast.latitude, longitude))
                    .anchor(0.5f, 0.5f)
                    .flat(false)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.north_marker)));
        } else {
            if (!mStateBtnCompass) {
                marker_north.setVisible(true);
                // Later moves put the north marker half the distance from the point to the top
                // edge, on bearing 0. Its rotation is taken against the camera bearing.
                Location newLocation = GetDestinationPoint(new LatLng(latitude, longitude), 0,
                        getDistance(new LatLng(latitude, longitude), new LatLng(curScreen.northeast.latitude, longitude)) / 2);
                marker_north.setPosition(new LatLng(newLocation.getLatitude(), newLocation.getLongitude()));
                marker_north.setRotation(360 - mMap.getCameraPosition().bearing);
            } else {
                marker_north.setVisible(false);
            }
        }

        if (marker_south == null) {
            marker_south = mMap.addMarker(new MarkerOptions().position(new LatLng(curScreen.southwest.latitude, longitude))
                    .anchor(0.5f, 0.5f)
                    .flat(false)
                    .rotation(180)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.south_marker)));
        } else {
            if (!mStateBtnCompass) {
                marker_south.setVisible(true);
                //move south marker
                Location newLocation = GetDestinationPoint(new LatLng(latitude, longitude), 0,
                        -getDistance(new LatLng(latitude, longitude), new LatLng(curScreen.southwest.latitude, longitude)) / 2);
                marker_south.setPosition(new LatLng(newLocation.getLatitude(), newLocation.getLongitude()));
                marker_south.setRotation(180 - mMap.getCameraPosition().bearing);
            } else {
                marker_south.setVisible(false);
            }
        }

        if (marker_mecca == null) {
            // The qibla marker is created at the qibla coordinates themselves.
            marker_mecca = mMap.addMarker(new MarkerOptions().position(new LatLng(lat_qibla, lon_qibla))
                    .anchor(0.5f, 0.5f)
                    .flat(false)
                    .title(getString(R.string.lbl_mecca))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.mecca_marker)));
        } else {

            // Later moves place it along the qibla bearing, at half the distance from the point to
            // the left edge of the view. It then shows the direction on screen rather than the
            // far-off qibla location.
            Location newLocation = GetDestinationPoint(new LatLng(latitude, longitude), Float.parseFloat(angleFormated),
                    (getDistance(new LatLng(latitude, longitude), new LatLng(latitude, curScreen.southwest.longitude)) / 2));
            marker_mecca.setPosition(new LatLng(newLocation.getLatitude(), newLocation.getLongitude()));
        }
    }

    /**
     * Great-circle distance in kilometres: Location.distanceTo gives metres, so 2500 m returns
     * 2.5.
     */
    public static float getDistance(LatLng srcLoc, LatLng destLoc) {
        Location newLocation = new Location("newLocation");
        Location center = new Location("center");
        center.setLatitude(srcLoc.latitude);
        center.setLongitude(srcLoc.longitude);
        newLocation.setLatitude(destLoc.latitude);
        newLocation.setLongitude(destLoc.longitude);
        return center.distanceTo(newLocation) / 1000;
    }

    /**
     * Destination point on a sphere of radius 6371 km, given a start, a bearing in degrees
     * clockwise from north and a distance in km. For example, bearing 0 and depth 111.19 from
     * latitude 0 gives about latitude 1.
     */
    public static Location GetDestinationPoint(LatLng startLoc, float bearing, float depth) {
        Location newLocation = new Location("newLocation");
        double radius = 6371;// km
        double lat1 = Math.toRadians(startLoc.latitude);
        double lng1 = Math.toRadians(startLoc.longitude);
        double brng = Math.toRadians(bearing);
        double lat2 = asin(sin(lat1) * cos(depth / radius) +
                cos(lat1) * sin(depth / radius) * cos(brng));
        double lng2 = lng1 + atan2(sin(brng) * sin(depth / radius) * cos(lat1),
                cos(depth / radius) - sin(lat1) * sin(lat2));
        // Folds an eastward overflow back into range, e.g. 190° (3.316 rad) gives (6.458 % 6.283)
        // - π, which is -170°.
        lng2 = (lng2 + PI) % (2 * PI) - PI;
        if (lat2 != 0 && lng2 != 0) {
            newLocation.setLatitude(Math.toDegrees(lat2));
            newLocation.setLongitude(Math.toDegrees(lng2));
        } else {
            newLocation.setLatitude(0);
            newLocation.setLongitude(0);
        }
        return newLocation;
    }

    /**
     * Looks up one address for the current point in English.
     */
    public void getAddress() {
        Geocoder geocoder;
        List<Address> address;
        geocoder = new Geocoder(this, Locale.ENGLISH);
        try {
            // Set the latitude and the longitude
            address = geocoder.getFromLocation(latitude, longitude, 1);
            // This will return null if no address is found
            if (address.size() > 0) {
                // Joins the first two address lines with a space. Concatenating a missing line
                // yields the text "null", which the replace removes.
                String user_address = (address.get(0).getAddressLine(0)+" "+address.get(0).getAddressLine(1)).replace("null","");
                tv_latlng_location.setText(user_address);
            }
        } catch (IOException e) {
            // On an I/O error or a null result the label keeps its previous text; an empty list
            // also leaves it unchanged.
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Initial great-circle bearing in degrees clockwise from north. For example, from (0,0) to
     * (0,90) y is 1 and x is 0, so atan2 gives 90.
     */
    public static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double lat1Rad = Math.toRadians(lat1);
        double lat2Rad = Math.toRadians(lat2);
        double deltaLonRad = Math.toRadians(lon2 - lon1);

        double y = Math.sin(deltaLonRad) * Math.cos(lat2Rad);
        double x = Math.cos(lat1Rad) * Math.sin(lat2Rad) - Math.sin(lat1Rad) * Math.cos(lat2Rad) * Math.cos(deltaLonRad);
        return radToBearing(Math.atan2(y, x));
    }

    /**
     * Adding 360 before the modulo turns negative angles into compass bearings: -π/2 gives -90 +
     * 360 = 270, and 270 % 360 = 270.
     */
    public static double radToBearing(double rad) {
        return (Math.toDegrees(rad) + 360) % 360;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_level, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false for unknown items so that other handlers can still process them.
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.preferences:
                Intent i = new Intent(this, LevelPreferences.class);
                startActivity(i);
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Locks on the activity, so sensor handling never overlaps with other code that locks on
        // this instance.
        synchronized (Level.this) {
            Sensor sensor = sensorEvent.sensor;
            if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                mGravity = sensorEvent.values;
            }
            if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                x = sensorEvent.values[0];
                if (Float.parseFloat(angleFormated) > 0) {
                    // The qibla bearing minus the heading, brought into 0 to 360.
                    float degree = ((Float.parseFloat(angleFormated) - (float) azimut) % 360 + 360) % 360;
                    String degreeFormatted = df.format(degree);

                    // Compared with the previous event's angle, not the last displayed one, so the
                    // label changes only on jumps of more than half a degree.
                    if (Math.abs(degree - prev_degree) > 0.5) {
                        tv_qibla_compass_degree.setText(getString(R.string.qibla_compass_degree, degreeFormatted));
                    }
                    prev_degree = degree;
                }

                y = sensorEvent.values[1];
                z = sensorEvent.values[2];
                mGeomagnetic = sensorEvent.values;
                // Field magnitude in microtesla, truncated to int, e.g. 68.9 becomes 68. The
                // warning icon appears at 69 or more.
                magnetometer_val = Math.sqrt(x * x + y * y + z * z);
                int finValmagnetometer = (int) magnetometer_val;
                tv_magnetometer.setText(getString(R.string.magenetometer_val, finValmagnetometer));
                if (finValmagnetometer > 68) {
                    magnetometer_notif.setVisibility(View.VISIBLE);
                } else {
                    magnetometer_notif.setVisibility(View.GONE);
                }
            }
            // Needs both arrays; getRotationMatrix returns false when it can't compute a matrix,
            // and the heading then keeps its last value.
            if (mGravity != null && mGeomagnetic != null) {
                float R[] = new float[9];
                float I[] = new float[9];
                boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
                if (success) {
                    float orientation[] = new float[3];
                    SensorManager.getOrientation(R, orientation);
                    // orientation[0] is the azimuth in radians from -π to π, so azimut ranges from
                    // -180 to 180 degrees. The relative angle above folds this back into 0 to 360.
                    azimut = Math.toDegrees(orientation[0]); // orientation
                    float bearing = (float) azimut;

                    // Turns the camera only in compass mode and only when the heading moved more
                    // than 0.8 degree since the previous event; angle is updated on every
                    // successful event.
                    if (Math.abs(Math.toDegrees(orientation[0]) - angle) > 0.8 && mStateBtnCompass) {
                        updateCamera(bearing);
                    }

                    angle = Math.toDegrees(orientation[0]);
                }
            }
            // Once a fix exists, the magnetic declination is recomputed on each event for the fix
            // position and altitude at the current time.
            if (mLocation != null) {
                GeomagneticField field = new GeomagneticField(
                        (float) mLocation.getLatitude(),
                        (float) mLocation.getLongitude(),
                        (float) mLocation.getAltitude(),
                        System.currentTimeMillis()
                );
                mDeclination = field.getDeclination();
            }
        }
    }

    /**
     * Haversine distance in kilometres. Points one degree of latitude apart give a ≈ 7.615e-5 and
     * c ≈ 0.017453, which is about 111195 m, so 111.195 is returned.
     */
    public static float distFrom(double lat1, double lng1, double lat2, double lng2) {
        double earthRadius = 6371000; //meters
        double dLat = Math.toRadians(lat2-lat1);
        double dLng = Math.toRadians(lng2-lng1);
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLng/2) * Math.sin(dLng/2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        float dist = (float)(earthRadius * c);
        return dist/1000;
    }

    /**
     * Rebuilds the camera from its current state with only the bearing changed, so the map turns
     * with the device. moveCamera applies this without animation on every accepted event.
     */
    private void updateCamera(float bearing) {
        if (mMap != null) {
            CameraPosition oldPos = mMap.getCameraPosition();

            CameraPosition pos = CameraPosition.builder(oldPos).bearing(bearing).build();
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        // not in use
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reads the beep preference (default off) and restarts the level provider each time the
        // screen returns.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.provider = OrientationProvider.getInstance();
        this.soundEnabled = prefs.getBoolean("preference_sound", false);

        if (this.provider.isSupported()) {
            this.provider.startListening(this);
        } else {
            Toast.makeText(this, getText(R.string.not_supported), Toast.LENGTH_SHORT).show();
        }

        // The magnetometer is always registered for the strength readout. The accelerometer is
        // added only if compass mode was on, so a resumed compass keeps its heading.
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
        if (mStateBtnCompass) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Clears mGravity so that no rotation matrix is built from a stale accelerometer reading. It
     * then drops every sensor and re-adds the magnetometer alone.
     */
    public void unregisterCompass() {
        mGravity = null;
        sensorManager.unregisterListener(this);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void registerCompass() {
        // Unregisters first so that neither sensor ends up registered twice for this listener.
        sensorManager.unregisterListener(this);
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops every sensor while the screen is hidden; onResume registers them again.
        this.sensorManager.unregisterListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The level provider stops here, earlier than the sensors, and only if it is still
        // listening.
        if (this.provider.isListening()) {
            this.provider.stopListening();
        }
    }

    @Override
    public void onDestroy() {
        if (this.soundPool != null) {
            this.soundPool.release();
        }
        // Cleared only if it still points at this instance, so another instance that has already
        // replaced it is not wiped.
        if (CONTEXT == this) {
            CONTEXT = null;
        }
        super.onDestroy();
    }

    @Override
    public void onOrientationChanged(Orientation orientation, float pitch, float roll, float balance) {
        if (this.soundEnabled) {
            // Beeps when the provider's sensibility reports level and at least bipRate ms have
            // passed since the last beep.
            if (orientation.isLevel(pitch, roll, balance, this.provider.getSensibility()) && System.currentTimeMillis() - this.lastBip > this.bipRate) {
                AudioManager mgr = (AudioManager) getSystemService(AUDIO_SERVICE);
                float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_RING);
                float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_RING);
                // Plays at the ring stream's current fraction of its maximum, e.g. 5 of 7 gives
                // about 0.714 on both channels.
                float volume = streamVolumeCurrent / streamVolumeMax;

                this.lastBip = System.currentTimeMillis();
                this.soundPool.play(this.bipSoundID, volume, volume, 1, 0, 1.0f);
            }
        }
        // The level view is updated on every callback, whether or not a beep plays.
        this.view.onOrientationChanged(orientation, pitch, roll, balance);
    }

    @Override
    public void onCalibrationReset(boolean success) {
        Toast.makeText(this, success ? R.string.calibrate_restored : R.string.calibrate_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCalibrationSaved(boolean success) {
        Toast.makeText(this, success ? R.string.calibrate_saved : R.string.calibrate_failed, Toast.LENGTH_SHORT).show();
    }

    public static Level getContext() {
        return CONTEXT;
    }

    public static OrientationProvider getProvider() {
        // Reaches the provider through the static handle, which is set in onCreate and assigned
        // its provider in onResume.
        return Level.getContext().provider;
    }

    /**
     * Icons for the three map types, indexed by mtype, which onClick cycles through values 0 to 2.
     */
    int[] map_type = {R.drawable.map_type_1, R.drawable.map_type_2, R.drawable.map_type_3};
    int mtype = 0;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The qibla point is only set here, so bearings and distances computed before the map is
        // ready use 0,0.
        lat_qibla = 21.42251;
        lon_qibla = 39.826168;

        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        final int padding_in_dp = 6;  // 6 dps
        final float scale = getResources().getDisplayMetrics().density;
        // Converts 6 dp to pixels with rounding: density 2.0 gives 12.5, cut to 12, and density
        // 1.5 gives 9.5, cut to 9.
        final int padding_in_px = (int) (padding_in_dp * scale + 0.5f);
        mMap.setPadding(padding_in_px, padding_in_px, padding_in_px, padding_in_px);

        // Location
        getLocation();
    }

    @Override
    public LocationConfiguration getLocationConfiguration() {
        // keepTracking lets onLocationChanged receive repeated fixes. The accuracy limit is 1000,
        // and the three wait periods are 5 s, 10 s and 5 s.
        return new LocationConfiguration()
                .keepTracking(true)
                .askForGooglePlayServices(true)
                .setMinAccuracy(1000f)
                .setWaitPeriod(1, 1000 * 5)
                .setWaitPeriod(2, 1000 * 10)
                .setWaitPeriod(3, 1000 * 5)
                .setGPSMessage("Please turn GPS on?")
                .setRationalMessage("Give the permission!");
    }

    @Override
    public void onLocationFailed(int type) {
        // Each known failure code puts a message in the distance label; other codes leave it
        // unchanged.
        switch (type) {
            case 1:
                tv_kabah_distance.setText(getString(R.string.permission_denied));
                // Code 1 also asks for fine and coarse location on API 23 and above, using the
                // request code from Utils.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, Utils.RC_LOCATION);
                }
                break;
            case 2:
            case 3:
                tv_kabah_distance.setText(getString(R.string.play_service));
                break;
            case 4:
                tv_kabah_distance.setText(getString(R.string.ntwrk_access));
                break;
            case 5:
                tv_kabah_distance.setText(getString(R.string.loc_timeout));
                break;
            case 6:
                tv_kabah_distance.setText(getString(R.string.api_dialog));
                break;
            case 7:
                tv_kabah_distance.setText(getString(R.string.provider_alert));
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }
}
