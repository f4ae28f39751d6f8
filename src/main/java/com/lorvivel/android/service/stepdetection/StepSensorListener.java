/*
 * Counts steps from accelerometer readings. It averages the three scaled axes, tracks whether that
 * average rises or falls, and treats each change of direction as a peak or a trough. A step goes
 * to every registered StepListener when three conditions hold. The swing between the latest trough
 * and peak must exceed the sensitivity and be close in size to the previous swing. It must also
 * not follow a step counted at the opposite kind of extreme.
 */
package com.lorvivel.android.service.stepdetection;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.ArrayList;

public class StepSensorListener implements SensorEventListener {
    private int lastPeak = -1;

    private float midpoint = 480 * 0.5f;

    private float sensitivity = 10;

    private float[] smoothedValues = new float[6];
    private float[] previousValues = new float[6];

    private float[][] history = {new float[6], new float[6]};
    private float[] stepWidths = new float[6];
    private float[] calibration = new float[2];

    private ArrayList<StepListener> listeners = new ArrayList<StepListener>();

    public StepSensorListener() {
        calibration[0] = -(midpoint * 0.05098581f);
        // With midpoint 240 this factor is -4.0, so each axis maps to 240 - 4 × reading; readings
        // (0, 0, 9.8), for example, give 240, 240 and 200.8, which average about 226.9.
        calibration[1] = -(midpoint * 0.016666668f);
    }

    public void setSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
    }

    public void addStepListener(StepListener stepListener) {
        listeners.add(stepListener);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        int type = 0;
        Sensor sensor = event.sensor;
        synchronized (this) {
            if (sensor.getType() == Sensor.TYPE_ORIENTATION) {
                return;
            } else if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                type = 1;
            } else {
                type = 0;
            }

            if (type == 1) {
                float vSum = 0;
                for (int i = 0; i < 3; i++) {
                    final float v = midpoint + event.values[i] * calibration[type];
                    vSum += v;
                }
                int k = 0;
                float v = vSum / 3;

                float direction = (v > smoothedValues[k] ? 1
                        : (v < smoothedValues[k] ? -1 : 0));
                // Fires only when the new direction is the opposite of the last one, such as
                // rising after falling. The value stored is the previous average, which was the
                // turning point.
                if (direction == -previousValues[k]) {
                    // Direction changed
                    int extType = (direction > 0 ? 0 : 1); // minumum or
                    // maximum?
                    history[extType][k] = smoothedValues[k];
                    float diff = Math.abs(history[extType][k]
                            - history[1 - extType][k]);
                    if (diff > sensitivity) {
                        // Example: a previous swing of 30 and a new swing of 25 pass both checks,
                        // since 25 > 20 and 30 > 8.3; a new swing of 15 would fail the first
                        // check.
                        boolean isAlmostAsLargeAsPrevious = diff > (stepWidths[k] * 2 / 3);
                        boolean isPreviousLargeEnough = stepWidths[k] > (diff / 3);
                        // A step counted at a trough blocks a step at the next peak, and the
                        // reverse. A rejected swing resets lastPeak to -1 so the following extreme
                        // can count.
                        boolean isNotContra = (lastPeak != 1 - extType);

                        if (isAlmostAsLargeAsPrevious && isPreviousLargeEnough && isNotContra) {
                            for (StepListener listener : listeners) {
                                listener.onStep();
                            }
                            lastPeak = extType;
                        } else {
                            lastPeak = -1;
                        }
                    }
                    // The swing is stored even when it is below sensitivity, so small wiggles
                    // still change the next size comparison.
                    stepWidths[k] = diff;
                }
                previousValues[k] = direction;
                smoothedValues[k] = v;

            }

        }
    }
}
