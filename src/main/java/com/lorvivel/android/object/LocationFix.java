/*
 * Location fix with latitude, longitude, accuracy and a time, converting among JSON,
 * android.location.Location and itself. JSON carries the time in seconds under "timestamp" while
 * the object keeps milliseconds, so fromJson multiplies by 1000 and toJson divides. fromJson and
 * fromLocation hand the time to the base class through setTime. Reads prefer the timestamp field
 * when it is non-zero, and otherwise use getTime.
 */
package com.lorvivel.android.object;

import android.location.Location;

import com.lorvivel.command.GeoPoint;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationFix extends GeoPoint {
    public double latitude = 0;
    public double longitude = 0;
    public double accuracy = 0;
    public long timestamp;

    /**
     * Starts the base point at all zeros; the factories or callers set real values afterwards.
     */
    public LocationFix() {
        super(0, 0, 0, 0);
    }

    /**
     * lat and lon are required: a missing one throws, the stack trace prints, and the partly
     * filled fix is returned without accuracy or time. A missing accuracy gives NaN, and a missing
     * timestamp gives time 0.
     */
    public static LocationFix fromJson(JSONObject json) {
        LocationFix ret = new LocationFix();
        try {
            ret.latitude = json.getDouble("lat");
            ret.longitude = json.getDouble("lon");
            ret.setAccuracy(json.optDouble("accuracy"));
            ret.setTime(json.optLong("timestamp") * 1000);
        } catch (JSONException e) {
            e.printStackTrace();;
        }
        return ret;
    }

    @Override
    public Double getLatitude() {
        return latitude;
    }

    @Override
    public Double getLongitude() {
        return longitude;
    }

    /**
     * NaN coordinates or accuracy are left out. Integer division truncates, so a timestamp of 1500
     * ms is written as 1.
     */
    public JSONObject toJson() {
        JSONObject ret = new JSONObject();
        try {
            if (!Double.isNaN(latitude)) {
                ret.put("lat", latitude);
            }
            if (!Double.isNaN(longitude)) {
                ret.put("lon", longitude);
            }
            if (!Double.isNaN(accuracy)) {
                ret.put("accuracy", accuracy);
            }
            ret.put("timestamp", (timestamp != 0 ? timestamp : getTime()) / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
;        }
        return ret;
    }

    /**
     * A null Location gives null. The Location's float accuracy widens to double, and its time is
     * already in milliseconds.
     */
    public static LocationFix fromLocation(Location location) {
        if (location == null) {
            return null;
        }
        LocationFix ret = new LocationFix();
        ret.latitude = location.getLatitude();
        ret.longitude = location.getLongitude();
        ret.setAccuracy(location.getAccuracy());
        ret.setTime(location.getTime());
        return ret;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * The timestamp field, else the base time, in milliseconds.
     */
    public long getTimestamp() {
        return timestamp != 0 ? timestamp : getTime();
    }

    public Location toLocation() {
        // Location time comes from the timestamp field, else the base time set by fromJson or
        // fromLocation.
        Location ret = new Location("fused");
        ret.setLatitude(latitude);
        ret.setLongitude(longitude);
        // Accuracy narrows to float, the type Location stores.
        ret.setAccuracy((float)accuracy);
        ret.setTime(getTimestamp());
        return ret;
    }
}
