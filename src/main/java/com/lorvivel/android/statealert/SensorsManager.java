package com.lorvivel.android.statealert;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.resources.sensors.SensorType;

/**
 * Reports a sensor (Wi-Fi, mobile network) being turned off or on as a state alert. A sensor
 * travels in EXTRA_LORVIVEL_STATE_INFO as its SensorType ordinal.
 */
public class SensorsManager {

    public static final String ACTION_STATE_ALERT = "com.lorvivel.android.ACTION_LORVIVEL_STATE_ALERT";

    private static SensorsManager instance;

    public static synchronized SensorsManager getInstance() {
        if (instance == null) {
            instance = new SensorsManager();
        }
        return instance;
    }

    /**
     * Null for an id that is no sensor.
     */
    public SensorType getSensorType(int sensorId) {
        SensorType[] types = SensorType.values();
        return sensorId >= 0 && sensorId < types.length ? types[sensorId] : null;
    }

    public String getSensorName(int sensorId) {
        SensorType type = getSensorType(sensorId);
        return type != null ? type.name() : "unknown";
    }

    /**
     * Broadcasts to this app's own receivers; a sensor turned back on removes its notification.
     */
    public void broadcastSensorState(Context context, SensorType type, boolean enabled) {
        Intent intent = new Intent(ACTION_STATE_ALERT);
        intent.setPackage(context.getPackageName());
        intent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT", Consts.LorvivelStateAlert.Sensor.ordinal());
        intent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO", type.ordinal());
        intent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT_REMOVE_NOTIFICATION", enabled);
        context.sendBroadcast(intent);
    }
}
