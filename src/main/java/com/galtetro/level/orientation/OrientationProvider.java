/*
 * A single shared instance listens to the accelerometer from startListening on. For each reading
 * it works out pitch, roll and, when the device stands on an edge, balance, all in degrees, and
 * passes them with the orientation to the one registered listener. The sensor manager is fetched
 * lazily from Level's context, so that context must exist before isSupported or startListening
 * runs.
 */
package com.galtetro.level.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.galtetro.level.Level;

/**
 * Reads the accelerometer and turns its gravity vector into pitch, roll and balance
 * (degrees) and the way the device lies.
 */
public class OrientationProvider implements SensorEventListener {

    /** Degrees off level that still count as level. */
    private static final float SENSIBILITY = 1f;

    /**
     * Created on the first getInstance call, without locking.
     */
    private static OrientationProvider provider;

    private SensorManager sensorManager;
    private OrientationListener listener;
    private boolean listening;

    public static OrientationProvider getInstance() {
        if (provider == null) {
            provider = new OrientationProvider();
        }
        return provider;
    }

    private SensorManager getSensorManager() {
        if (sensorManager == null) {
            sensorManager = (SensorManager) Level.getContext().getSystemService(Context.SENSOR_SERVICE);
        }
        return sensorManager;
    }

    public boolean isSupported() {
        return getSensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
    }

    public void startListening(OrientationListener orientationListener) {
        this.listener = orientationListener;
        Sensor accelerometer = getSensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The flag records whether registration worked; it is false when the device has no
        // accelerometer.
        listening = getSensorManager().registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public boolean isListening() {
        return listening;
    }

    public void stopListening() {
        listening = false;
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    public float getSensibility() {
        return SENSIBILITY;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // Each angle is the atan2 of one axis against the size of the other two, so it lies
        // between -90 and 90. Lying flat (0, 0, 9.81) gives pitch 0 and roll 0, while standing on
        // the bottom edge (0, 9.81, 0) gives pitch 90.
        float pitch = (float) Math.toDegrees(Math.atan2(y, Math.sqrt(x * x + z * z)));
        float roll = (float) Math.toDegrees(Math.atan2(x, Math.sqrt(y * y + z * z)));
        float balance;
        Orientation orientation;

        // Both angles under 45 degrees counts as lying on the back, and balance stays 0 then.
        if (Math.abs(pitch) < 45 && Math.abs(roll) < 45) {
            orientation = Orientation.LANDING;
            balance = 0;
        } else if (Math.abs(y) >= Math.abs(x)) {
            orientation = y > 0 ? Orientation.BOTTOM : Orientation.TOP;
            balance = (float) Math.toDegrees(Math.atan2(x, Math.abs(y)));
        } else {
            orientation = x > 0 ? Orientation.LEFT : Orientation.RIGHT;
            balance = (float) Math.toDegrees(Math.atan2(y, Math.abs(x)));
        }

        // Readings that arrive while no listener is set are dropped.
        if (listener != null) {
            listener.onOrientationChanged(orientation, pitch, roll, balance);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // not in use
    }
}
