/*
 * Detects steps from the accelerometer and reports them under detector type 1. startDetection
 * registers a StepSensorListener whose step callbacks go to the inherited onStep, which counts and
 * broadcasts them. The listener is built once with the stored sensitivity and reused across start
 * calls. stopDetection unregisters it from the SensorManager.
 */
package com.lorvivel.android.service.stepdetection;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lorvivel.android.utils.Logger;

import java.util.concurrent.TimeUnit;

public class CustomStepDetectorService extends StepDetectorService {

    /**
     * Forwards each step the listener detects to the base class counter.
     */
    private StepListener stepCallback = new StepListener() {
        @Override
        public void onStep() {
            CustomStepDetectorService.this.onStep();
        }
    };

    private StepSensorListener stepListener;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new CustomStepBinder();
    }

    @Override
    protected void startDetection() {
        if (stepListener == null) {
            stepListener = new StepSensorListener();
            stepListener.addStepListener(stepCallback);
            // Sensitivity is read only when the listener is first built, so a changed preference
            // takes effect only on a new service instance.
            stepListener.setSensitivity(SensorPreferences.getSensitivity(this));
        }

        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The fourth argument is the maximum report latency in microseconds: 10 s, or
            // 10,000,000 µs, which lets the hardware deliver events in batches. Older APIs lack
            // this overload.
            sensorManager.registerListener(stepListener, sensor, SensorManager.SENSOR_DELAY_NORMAL, (int) TimeUnit.SECONDS.toMicros(10)); // API 19 and above: batch sensor events
        } else {
            sensorManager.registerListener(stepListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SENSOR, getClass().getSimpleName(), "startStepsDetection()", null);

    }

    @Override
    protected void stopDetection() {
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorManager.unregisterListener(stepListener);

        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SENSOR, getClass().getSimpleName(), "stopStepsDetection()", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the accelerometer listener when the service goes away.
        stopDetection();
    }

    @Override
    protected int getDetectorType() {
        return 1;
    }

    @Override
    protected boolean isSensorAvailable() {
        // Check that sensor is available
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // getDefaultSensor returns null on a device without an accelerometer, which makes the base
        // class broadcast that the sensor is unavailable.
        return sensor != null;
    }

    @Override
    protected void onStepsChanged() {
        // Do nothing
    }

    public class CustomStepBinder extends StepDetectorService.StepBinder {
    }
}
