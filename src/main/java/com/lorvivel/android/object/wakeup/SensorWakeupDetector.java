/*
 * Detects a wake-up from phone movement. A screen or power broadcast that arrives while the user
 * may still be asleep turns on the accelerometer for two minutes. Each reading updates a decaying
 * sum of changes in acceleration magnitude, and a large enough jump is handled as a wake-up, which
 * also stops listening. The sensorRegistered flag and the Handler timeout ensure the listener is
 * registered at most once, and it is removed by the timeout, by a wake-up or by release.
 */
package com.lorvivel.android.object.wakeup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import com.lorvivel.android.service.activity.ActivityRecognitionIntentService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.command.ActivityItem;

public class SensorWakeupDetector extends WakeupBase implements SensorEventListener
{
    private SensorManager   sensorManager;
    private float[]         lastValues;
    private float           lastX, lastY, lastZ;
    private Context         context;
    /**
     * Guards registerSensors and unregisterSensors so that repeated alert starts or stops never
     * double-register or double-remove the listener.
     */
    private boolean         sensorRegistered = false;
    /**
     * Decaying sum of magnitude changes; it is not reset between alert sessions.
     */
    private double          accelDelta       = 0.0;
    /**
     * Both magnitudes start at standard gravity, so a device at rest reads as almost no change on
     * the first sample.
     */
    private double          currentMagnitude = SensorManager.GRAVITY_EARTH;
    private double          previousMagnitude = SensorManager.GRAVITY_EARTH;
    private WakeupCallback  callback;
    private IntentFilter    screenFilter;
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All four filtered actions, not only screen-on, arrive here and are logged as
            // screenWasTurnedOn.
            logState(SensorWakeupDetector.this.context, Logger.Category.RECEIVER, StateValues.screenWasTurnedOn, "onReceive()");

            if (isSuspiciousSleepTime(SensorWakeupDetector.this.context)) {
                startHighAlertMode();
            }

        }
    };

    private Runnable        alertTimeoutTask = new Runnable() {

        @Override
        public void run() {
            unregisterSensors();

        }
    };

    private Sensor          accelerometer;
    private Handler         handler;


    public SensorWakeupDetector(Context context)
    {
        this.context = context;

        this.sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        this.accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        this.screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        screenFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);

        this.context.registerReceiver(this.screenReceiver, screenFilter);

        // The no-argument Handler binds to the constructing thread's Looper, so the constructor
        // must run on a thread that has one.
        handler = new Handler();
    }

    protected void startHighAlertMode()
    {
        logState(context, Logger.Category.DEFAULT, StateValues.startHighAlertMode, "startHighAlertMode()");

        registerSensors();

        // Removing the pending timeout first makes each new trigger restart the 120,000 ms window
        // instead of queuing several timeouts.
        handler.removeCallbacks(alertTimeoutTask);

        handler.postDelayed(alertTimeoutTask, 1000 * 60 * 2);
    }

    public void release()
    {
        // Undoes the receiver registration made in the constructor; unregisterReceiver throws
        // IllegalArgumentException if release is called a second time.
        context.unregisterReceiver(screenReceiver);

        cancelAlertTimeout();
    }

    private void cancelAlertTimeout()
    {
        handler.removeCallbacks(alertTimeoutTask);

        this.unregisterSensors();
    }

    public void registerSensors()
    {
        if(!sensorRegistered)
        {
            this.sensorManager.registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_UI);

            sensorRegistered = true;
        }
    }

    public void unregisterSensors()
    {
        if(sensorRegistered)
        {
            logState(context, Logger.Category.DEFAULT, StateValues.finishHighAlertMode, "unregisterSensors()");

            this.sensorManager.unregisterListener(this);

            sensorRegistered = false;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The copy keeps the readings independent of the event object, which the framework may
            // reuse.
            this.lastValues = event.values.clone();
            this.lastX = this.lastValues[0];
            this.lastY = this.lastValues[1];
            this.lastZ = this.lastValues[2];

            previousMagnitude = currentMagnitude;
            currentMagnitude = Math.sqrt(lastX * lastX + lastY * lastY + lastZ * lastZ);
            // Example from rest: magnitudes of 9.81 then 15.0 give 0 * 0.9 + 5.19 = 5.19, which is
            // above 4, so one sample fires. A steady rise of 2 per sample gives 2, then 3.8, then
            // 5.42, and fires on the third.
            accelDelta = accelDelta * 0.9f + (currentMagnitude - previousMagnitude);

            if(accelDelta > 4) {
                handleWakeUp(context, createAccelerometerEvent(context));
            }
        }
    }

    @Override
    protected boolean isSuspiciousSleepTime(Context context)
    {
        boolean result = false;

        long lastNotStillTime = ActivityRecognitionIntentService.getLastNotStillTime(context);

        // Any not-still activity within the last 3,600,000 ms makes the method return false
        // without consulting the base window check.
        if (System.currentTimeMillis() - lastNotStillTime < 1000 * 60 * 60) // 1 hour
        {
            logState(context, Logger.Category.DEFAULT, StateValues.inSuspiciousSleepTime_NoARForLast1Hour, "inSuspiciousSleepTime()");
        }
        else
        {
            result = super.isSuspiciousSleepTime(context);
        }

        return result;
    }

    @Override
    protected void handleWakeUp(Context context, ActivityItem activityItem)
    {
        super.handleWakeUp(context, activityItem);

        // The alert ends as soon as a wake-up is handled: the timeout is cleared and the listener
        // is removed.
        cancelAlertTimeout();

        if(this.callback != null)
        {
            this.callback.onWakeUp();
        }
    }

    public interface WakeupCallback
    {
        public abstract void onWakeUp();
    }
}
