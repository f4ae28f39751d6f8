package com.lorvivel.resources.sensors;

/**
 * Sensors whose state the SDK reports to the app.
 */
public enum SensorType {
    wifi,
    network
}
