package com.lorvivel.gms;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.lorvivel.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers geofences around places (proximity alerts of the location service, delivered to
 * GmsReceiver) or removes them. start() connects a location client with the given request
 * interval and hands the connection to the callbacks.
 */
public class GeofenceRegistrar implements LocationCallbacks {

    private static final int DEFAULT_RADIUS = 100;

    public int locationRequestInterval = 240000;
    public float accuracyThreshold = 50.0F;
    public long expirationDuration = -1;
    public boolean register = true;

    private final Context context;
    private final LocationCallbacks callbacks;
    private final String tag;
    private int mode;
    private LocationClient locationClient;

    public GeofenceRegistrar(Context context, LocationCallbacks callbacks, String tag) {
        this.context = context.getApplicationContext();
        this.callbacks = callbacks;
        this.tag = tag;
    }

    /**
     * The fence type; removeGeofences removes the fences of this type only.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void start() {
        locationClient = new LocationClient(context, this, tag);
        locationClient.setInterval(locationRequestInterval);
        locationClient.setNumUpdates(1);
        locationClient.build();
        locationClient.connect();
    }

    public void removeGeofences() {
        GmsReceiver.removeGeofences(context, mode);
        Logger.log(context, Logger.Level.INFO, Logger.Category.GEOFENCE, Logger.Type.LOCATION, tag, "removeGeofences()", "mode " + mode);
    }

    /**
     * Replaces the fences of this type with the places of the response ("data" or "places":
     * objects with lorvivel_id or id, lat, lon or lng, and an optional radius in meters that is
     * never below the accuracy threshold).
     */
    public void addGeofences(JSONObject places) {
        JSONArray array = places != null ? places.optJSONArray("data") : null;
        if (array == null && places != null) {
            array = places.optJSONArray("places");
        }
        if (array == null) {
            return;
        }
        GmsReceiver.removeGeofences(context, mode);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        int added = 0;
        for (int i = 0; i < array.length(); i++) {
            JSONObject place = array.optJSONObject(i);
            if (place == null || !place.has("lat") || !(place.has("lon") || place.has("lng"))) {
                continue;
            }
            String id = place.optString("lorvivel_id", place.optString("id", String.valueOf(i)));
            double lat = place.optDouble("lat");
            double lng = place.has("lon") ? place.optDouble("lon") : place.optDouble("lng");
            int radius = Math.max(place.optInt("radius", DEFAULT_RADIUS), (int) accuracyThreshold);
            try {
                locationManager.addProximityAlert(lat, lng, radius, expirationDuration, GmsReceiver.pendingIntent(context, id));
                GmsReceiver.saveGeofence(context, id, lat, lng, radius, expirationDuration, mode);
                added++;
            } catch (SecurityException e) {
                Logger.log(context, Logger.Level.WARNING, Logger.Category.GEOFENCE, Logger.Type.LOCATION, tag, "addGeofences()", "no location permission");
                return;
            }
        }
        Logger.log(context, Logger.Level.INFO, Logger.Category.GEOFENCE, Logger.Type.LOCATION, tag, "addGeofences()", added + " geofences");
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        callbacks.onConnected(connectionHint);
        if (register && locationClient != null) {
            locationClient.requestLocationUpdates();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        callbacks.onLocationChanged(location);
    }
}
