/*
 * Reads step-sensor settings from the private "sensors" preference file and falls back to defaults
 * when nothing is stored.
 */
package com.lorvivel.android.service.stepdetection;

import android.content.Context;
import android.content.SharedPreferences;

public class SensorPreferences {
    public static boolean isSensorEnabled(Context context, int typeId) {
        SharedPreferences preferences = context.getSharedPreferences("sensors", Context.MODE_PRIVATE);
        // The key is "sensor" plus the detector type, for example "sensor2"; an unset key counts
        // as enabled.
        return preferences.getBoolean("sensor" + typeId, true);
    }

    public static float getSensitivity(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("sensors", Context.MODE_PRIVATE);
        // Defaults to 10; StepSensorListener uses it as the minimum swing needed to count a step.
        return preferences.getFloat("sensitivity", 10f);
    }
}
