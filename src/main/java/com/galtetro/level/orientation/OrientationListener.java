/*
 * Callbacks an orientation source fires with each new reading's angles and with calibration
 * results.
 */
package com.galtetro.level.orientation;

public interface OrientationListener {

    void onOrientationChanged(Orientation orientation, float pitch, float roll, float balance);

    void onCalibrationReset(boolean success);

    void onCalibrationSaved(boolean success);
}
