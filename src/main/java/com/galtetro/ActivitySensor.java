/*
 * Builds a screen that lists details of the device's motion and position sensors. onCreate sets up
 * the layout, a banner ad, a toolbar with an up arrow, an analytics call and fonts. It then asks
 * the SensorManager for the default accelerometer, magnetometer, rotation vector and gravity
 * sensors, turns each one that exists into a SensorDetail of strings, and hands the list to a
 * SensorAdapter on the ListView. Tapping the up arrow finishes the activity.
 */
package com.galtetro;

import android.content.Context;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.galtetro.adapter.SensorAdapter;
import com.galtetro.model.SensorDetail;
import com.galtetro.support.Utils;

import java.util.ArrayList;
import java.util.List;

public class ActivitySensor extends AppCompatActivity {

    Typeface tf,tf1;
    TextView txt_text;
    ListView list_view;

    SensorAdapter adapter;
    /**
     * Filled only in onCreate, one entry per sensor found, in the fixed order accelerometer,
     * magnetometer, rotation vector, gravity; that order is the order of the rows in the list.
     */
    List<SensorDetail> sensors=new ArrayList<SensorDetail>();
    SensorManager mSensorManager;

    /**
     * Each stays null when the device has no default sensor of that type.
     */
    private Sensor mAccelerometer;
    private Sensor mMagnetometer;
    private Sensor mVector;
    private Sensor mGravimeter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_about);

        // The result is only passed on to banner_ad, which gets the view and that flag together.
        boolean con= Utils.getInstance(this).isOnline();
        AdView mAdView = (AdView)findViewById(R.id.adMob1);
        Utils.getInstance(this).banner_ad(mAdView,con);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is wrapped in a font tag and parsed with Html.fromHtml so it shows in white.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#ffffff\">" + getString(R.string.menu_sensor) + "</font>"));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Utils.getInstance(this).Analytics(getString(R.string.menu_sensor));

        tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        tf1 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        txt_text=(TextView)findViewById(R.id.txt_text);
        // Only tf1 is applied, to the heading text.
        txt_text.setTypeface(tf1);

        txt_text.setText(getString(R.string.about_title));

        list_view=(ListView)findViewById(R.id.list_view);

        mSensorManager=(SensorManager)this.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null for a type the device lacks, so the lookup is checked
        // first; otherwise the getter calls below would throw a NullPointerException.
        if(mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)!= null){
            mAccelerometer=mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // Numeric values become strings by concatenation with "", so a maximum range of
            // 19.6133f is stored as "19.6133". The same seven arguments, in the same order, are
            // used for every sensor type.
            sensors.add(new SensorDetail(getString(R.string.tlt_accelerometer),
                    mAccelerometer.getName(),
                    mAccelerometer.getVendor(),""+
                    mAccelerometer.getVersion(),""+
                    mAccelerometer.getMaximumRange(),""+
                    mAccelerometer.getResolution(),""+
                    mAccelerometer.getPower()));
        }

        if(mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)!=null){
            mMagnetometer=mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

            sensors.add(new SensorDetail(getString(R.string.tlt_magnetometer),
                    mMagnetometer.getName(),
                    mMagnetometer.getVendor(),""+
                    mMagnetometer.getVersion(),""+
                    mMagnetometer.getMaximumRange(),""+
                    mMagnetometer.getResolution(),""+
                    mMagnetometer.getPower()));
        }

        if(mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null){
            mVector=mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            sensors.add(new SensorDetail(getString(R.string.tlt_rotation),
                    mVector.getName(),
                    mVector.getVendor(),""+
                    mVector.getVersion(),""+
                    mVector.getMaximumRange(),""+
                    mVector.getResolution(),""+
                    mVector.getPower()));
        }

        if(mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY)!=null){
            mGravimeter=mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            sensors.add(new SensorDetail(getString(R.string.tlt_gravimeter),
                    mGravimeter.getName(),
                    mGravimeter.getVendor(),""+
                    mGravimeter.getVersion(),""+
                    mGravimeter.getMaximumRange(),""+
                    mGravimeter.getResolution(),""+
                    mGravimeter.getPower()));
        }

        // With no sensor found, no adapter is set and a notice is shown instead.
        if( sensors.size()>0){
            // The adapter is given the same list object that was just filled.
            adapter=new SensorAdapter(ActivitySensor.this,sensors);
            list_view.setAdapter(adapter);
        }
        else{
            Utils.Toast(ActivitySensor.this, getString(R.string.tlt_sensor_details));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled above. The call still falls through to super,
        // and super's result is returned for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
