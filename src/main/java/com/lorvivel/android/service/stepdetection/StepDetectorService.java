/*
 * Subclasses supply the sensor work. handleIntent starts detection only when the sensor exists and
 * its type is enabled in SensorPreferences; when the sensor is missing, it broadcasts that it is
 * unavailable instead. Each step a subclass detects goes through onStep, which raises the count,
 * sends it in an app-only broadcast and then calls onStepsChanged.
 */
package com.lorvivel.android.service.stepdetection;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lorvivel.android.service.BaseService;

/**
 * Base service that counts detected steps and broadcasts the running total.
 */
public abstract class StepDetectorService extends BaseService {

    private int stepCount = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new StepBinder();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The count lives only in memory and restarts at zero for each new service instance;
        // onCreate is final, so subclasses cannot skip this reset.
        stepCount = 0;
    }

    protected void onStep() {
        ++stepCount;
        broadcastSteps();
    }

    private void broadcastSteps() {
        Intent intent = new Intent("com.steps.STEPS_CHANGED");
        intent.putExtra("step_detector_type", getDetectorType());
        intent.putExtra("num_of_steps", stepCount);
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);

        onStepsChanged();
    }

    protected void notifySensorUnavailable() {
        Intent intent = new Intent("com.steps.SENSOR_NOT_AVAILABLE");
        intent.putExtra("step_detector_type", getDetectorType());
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (isSensorAvailable()) {
            // A sensor that is available but disabled neither starts detection nor sends any
            // broadcast.
            if (SensorPreferences.isSensorEnabled(this, getDetectorType())) {
                startDetection();
            }
        } else {
            notifySensorUnavailable();
        }

    }


    protected abstract void startDetection();

    protected abstract void stopDetection();

    protected abstract int getDetectorType();

    protected abstract boolean isSensorAvailable();

    protected abstract void onStepsChanged();

    public class StepBinder extends Binder {
    }
}
