/*
 * Counts steps per wall-clock minute and writes each finished minute to StepCountStore and
 * WakeupRecorder. Steps come from one of two sources: the platform step detector sensor when the
 * device has one, or a separate custom detector service whose per-step broadcasts reach
 * stepsChangedReceiver. Both sources feed recordStep, which keeps the open minute in stepCount and
 * lastMinute and flushes it when a step lands in a later minute. A suspicious burst on the sensor
 * path hands over to the custom path, and a stop broadcast hands back. Each start command runs on
 * a background HandlerThread and either flushes the sensor or, without it, closes a finished
 * minute.
 */
package com.lorvivel.android.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener2;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.DeviceStateTableHandler;
import com.lorvivel.android.database.StepCountStore;
import com.lorvivel.android.object.wakeup.WakeupRecorder;
import com.lorvivel.android.service.stepdetection.CustomStepDetectorServiceWithWakelock;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.Tracker;
import com.lorvivel.command.Preferences;

@SuppressLint("NewApi")
public class StepDetectionService extends Service {
    /**
     * Number of steps within one burst window that, once exceeded, makes the sensor path switch to
     * custom detection.
     */
    private static final int SWITCH_TO_DEFAULT_THRESHOLD_EVENTS = 30;
    /**
     * Length of a burst window in ms, measured from the first step of the burst.
     */
    private static final int SWITCH_TO_CUSTOM_THRESHOLD_MILLIS = 10000;
    private StepHandler handler;
    private Looper looper;
    private SensorManager sensorManager;
    private Sensor stepSensor;
    /**
     * stepCount and lastMinute form the open bucket: the steps counted so far for the minute
     * starting at lastMinute, in epoch ms.
     */
    private int stepCount;
    private long lastMinute;
    /**
     * Offset in ms from sensor timestamps to wall-clock time; Long.MIN_VALUE means it is not known
     * yet, and sensor steps are dropped until it is set.
     */
    private long timeOffset = Long.MIN_VALUE;
    private SensorEventListener2 timeSyncListener, stepListener;

    private final class StepHandler extends Handler {
        public StepHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // With the sensor listener active, a flush makes batched step events arrive now.
            // Otherwise the open minute is closed here once the clock has moved on, so a minute
            // with no later step still gets stored.
            if (sensorManager != null && stepListener != null) {
                sensorManager.flush(stepListener);
            } else {
                long minuteNow = System.currentTimeMillis() / 1000 / 60;
                if (minuteNow != lastMinute / 1000 / 60) {
                    if (stepCount > 0) {
                        // Stored with type 3, like custom broadcasts; unlike recordStep, this path
                        // does not update Tracker.
                        StepCountStore.getInstance().recordSteps(StepDetectionService.this, lastMinute, stepCount, 3);
                        WakeupRecorder.getInstance().recordWakeup(StepDetectionService.this, stepCount);
                    }
                    stepCount = 0;
                    // The new bucket starts at the current minute, so idle minutes in between get
                    // no entries.
                    lastMinute = toMinuteStart(System.currentTimeMillis());
                }
            }
        }

    }

    /**
     * A receiver responds to the "com.steps.STEPS_CHANGED" intent from the custom step detector.
     */
    private BroadcastReceiver stepsChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.steps.STEPS_CHANGED".equals(intent.getAction())) {
                long now = System.currentTimeMillis();
                // Each broadcast counts as one step at the time it is received, tagged type 3.
                recordStep(now, 3);
            }
        }
    };

    private BroadcastReceiver stopCustomReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.steps.ACTION_STOP_STEP_CUSTOM_START_ANDROID".equals(intent.getAction())) {
                // Receivers and the custom service are stopped before the sensor starts, so the
                // two sources never count at the same time.
                resetStepDetector();
                reportToDeviceState("customToDefault");
                startDefaultStepDetection();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Start-command messages are handled on this thread, which keeps flushes and minute
        // rollovers off the main thread.
        HandlerThread thread = new HandlerThread("StepDetectionService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        looper = thread.getLooper();
        handler = new StepHandler(looper);

        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SENSOR, getClass().getSimpleName(), "onCreate()", null);
        lastMinute = toMinuteStart(System.currentTimeMillis());
        stepCount = 0;
        timeOffset = Long.MIN_VALUE;

        boolean hasAndroidStepsDetectorCapabilities = DeviceUtils.hasStepDetector(this);
        DeviceStateTableHandler.getInstance().insertState(this, "hasStepDetectorSensorFeature",
                String.valueOf(hasAndroidStepsDetectorCapabilities),
                Consts.Source.continuous.name());

        if (hasAndroidStepsDetectorCapabilities) {
            startDefaultStepDetection();
        } else {
            startCustomStepDetection();
        }
    }

    private void startCustomStepDetection() {
        // When the preference is off, nothing is registered and the service counts no steps at
        // all.
        if (Preferences.getInstance(this).isCustomStepDetectionEnabled()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.steps.STEPS_CHANGED");
            registerReceiver(stepsChangedReceiver, intentFilter);

            //receive the intent that switches back to the default step detector
            IntentFilter stopCustomStepDetectorIntentFilter = new IntentFilter();
            stopCustomStepDetectorIntentFilter.addAction("com.steps.ACTION_STOP_STEP_CUSTOM_START_ANDROID");
            registerReceiver(stopCustomReceiver, stopCustomStepDetectorIntentFilter);

            // Steps from the custom service come back as STEPS_CHANGED broadcasts.
            // StopCustomStepDetectorServiceWithWakeLock sends the stop action that switches back
            // to the sensor.
            startService(new Intent(this, CustomStepDetectorServiceWithWakelock.class));
            reportToDeviceState("startCustom");

            Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SENSOR, getClass().getSimpleName(), "startCustomStepsDetection()", null);
        }
    }

    private void startDefaultStepDetection() {
        // timeSyncListener is built once and reused. stopDefaultStepDetection nulls stepListener,
        // so it is rebuilt with a fresh burst state on the next start.
        if (timeSyncListener == null) {
            timeSyncListener = new SensorEventListener2() {
                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    // this function is required but not used
                }

                @Override
                public void onSensorChanged(SensorEvent event) {
                    if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
                        // event.timestamp is in nanoseconds, and dividing by 10^6 gives ms. This
                        // listener has zero report latency, so its first, unbatched event sets the
                        // offset close to real time.
                        timeOffset = System.currentTimeMillis() - (event.timestamp / 1000 / 1000);

                        // now that we received the time sync, unregister from this sensor, to avoid receiving more time sync events
                        if (sensorManager != null) {
                            sensorManager.unregisterListener(timeSyncListener); // this sensor shouldn't be monitored continually
                        }
                    }
                }

                @Override
                public void onFlushCompleted(Sensor sensor) {
                    // this function is required but not used
                }
            };
        }
        if (stepListener == null) {
            stepListener = new SensorEventListener2() {
                // lastStepTime is the start of the current burst, not the previous step, because
                // it is only set when a burst begins.
                private long lastStepTime = Long.MIN_VALUE;
                private int burstCount = 0;
                private long startTime = 0;

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    // this function is required but not used
                }

                @Override
                public void onSensorChanged(SensorEvent event) {
                    if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR && timeOffset != Long.MIN_VALUE) {
                        long eventTime = (event.timestamp / 1000 / 1000) + timeOffset;

                        // The first step always opens a burst because lastStepTime starts
                        // negative. Example: steps at 0 ms and then every 300 ms; the 31st step
                        // lands at 9000 ms and makes burstCount 31, which is over 30, so with
                        // custom detection enabled the service switches. A step at 10001 ms would
                        // have reset the count to 1.
                        if (lastStepTime > 0 && eventTime - lastStepTime <= SWITCH_TO_CUSTOM_THRESHOLD_MILLIS) {
                            // the new event is in the proximity of the last one
                            ++burstCount;
                            long duration = burstCount;
                            if (duration > SWITCH_TO_DEFAULT_THRESHOLD_EVENTS && Preferences.getInstance(getApplicationContext()).isCustomStepDetectionEnabled()) {
                                // there have been N events in a row that were less than the threshold apart.
                                // It seems like AOSP Step Detector had an issue --> switch to custom detection
                                // For now, this will not log the last event that caused the switch, for simplicity.
                                stopDefaultStepDetection();
                                reportToDeviceState("defaultToCustom");
                                startCustomStepDetection();
                                // The triggering step is not recorded, and
                                // stopDefaultStepDetection has already zeroed stepCount, so the
                                // open minute's steps are lost.
                                return;
                            }

                        } else {
                            // it's been enough time since the last event, burst is interrupted
                            lastStepTime = eventTime;
                            burstCount = 1;
                        }

                        recordStep(eventTime, 0);
                    }
                }

                @Override
                public void onFlushCompleted(Sensor sensor) {
                    // this function is required but not used
                }
            };
        }

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        if (stepSensor != null) {
            // Events may be batched up to getMaxReportLatency microseconds; onStartCommand's flush
            // delivers them earlier.
            sensorManager.registerListener(stepListener, stepSensor, SensorManager.SENSOR_DELAY_NORMAL, getMaxReportLatency(stepSensor));
            sensorManager.registerListener(timeSyncListener, stepSensor, SensorManager.SENSOR_DELAY_NORMAL, 0);

            reportToDeviceState("startDefault");
            Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SENSOR, getClass().getSimpleName(), "startAndroidStepDetectorSensor()", null);
        }
    }

    private void recordStep(long eventTime, int type) {
        // Compares minute numbers since the epoch. Example: lastMinute 60000 (minute 1) and
        // eventTime 125000 (minute 2) store the count under 60000, open a bucket at 120000 and
        // count this step there as 1.
        boolean newMinute = lastMinute / 1000 / 60 != eventTime / 1000 / 60;
        if (newMinute) {
            long newLastMinute = toMinuteStart(eventTime);
            // Empty minutes are never stored.
            if (stepCount != 0) {
                StepCountStore.getInstance().recordSteps(this, lastMinute, stepCount, type);
                WakeupRecorder.getInstance().recordWakeup(StepDetectionService.this, stepCount);
                Tracker.getInstance(getApplicationContext()).updateMobileStepsChannelData(this.lastMinute, newLastMinute, stepCount);
            }
            stepCount = 0;
            lastMinute = newLastMinute;
        }
        ++stepCount;
    }

    private long toMinuteStart(long time) {
        // Truncates to the start of the minute, so 125000 gives 120000.
        return ((time / 1000 / 60) * 1000 * 60);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command posts one message to StepHandler, whatever the intent holds; startId
        // is attached but not read.
        Message message = handler.obtainMessage();
        message.arg1 = startId;
        handler.sendMessage(message);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SENSOR, getClass().getSimpleName(), "onDestroy()", null);

        stopDefaultStepDetection();
        resetStepDetector();
        // Quitting the looper drops any start-command messages still queued.
        looper.quit();

        super.onDestroy();
    }

    private void resetStepDetector() {
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SENSOR, getClass().getSimpleName(), "resetStepDetector()", null);
        stepCount = 0;
        // unregisterReceiver throws if the receiver was never registered, as when only the sensor
        // path ran, so those failures are ignored.
        try {
            unregisterReceiver(stepsChangedReceiver);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(stopCustomReceiver);
        } catch (Exception e) {
        }

        // The custom service is stopped and endCustom is logged even if custom detection never
        // started.
        stopService(new Intent(this, CustomStepDetectorServiceWithWakelock.class));
        reportToDeviceState("endCustom");
    }

    private void stopDefaultStepDetection() {
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SENSOR, getClass().getSimpleName(), "stopAndroidStepDetectorSensor()", null);
        stepCount = 0;
        if (sensorManager != null && stepListener != null) {
            sensorManager.unregisterListener(stepListener);
        }
        if (sensorManager != null && timeSyncListener != null) {
            sensorManager.unregisterListener(timeSyncListener);
        }
        // With sensorManager and stepListener cleared, StepHandler falls back to minute rollover;
        // timeSyncListener is kept.
        sensorManager = null;
        stepListener = null;
        reportToDeviceState("endDefault");
    }

    private void reportToDeviceState(String event) {
        DeviceStateTableHandler.getInstance()
                .insertState(this, "stepsService", event, Consts.Source.onChange.name());

        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SENSOR, getClass().getSimpleName(), "reportToDeviceState()", null);
    }

    private static int getMaxReportLatency(Sensor sensor) {
        int maxReportLatency = 0;
        // Batching is turned off for this one manufacturer's devices.
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            maxReportLatency = 0; // no batching on Samsung devices
        } else {
            int fifoReservedEventCount = sensor.getFifoReservedEventCount();
            if (fifoReservedEventCount > 1) {
                // The result is in microseconds: a third of the sensor's reserved FIFO slots,
                // capped at 10, times 10^6. Example: 300 slots give 10000000 (10 s), 12 slots give
                // 4 s, and 0 or 1 slot gives 0, meaning no batching.
                maxReportLatency = (int) Math.min((long) (fifoReservedEventCount / 3), 10L) * 1000 * 1000;
            } else {
                maxReportLatency = 0;
            }
        }

        return maxReportLatency;
    }
}
