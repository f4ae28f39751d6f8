package com.lorvivel.gms;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.lorvivel.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Location updates from Play services' fused provider. Set the request up, build(), connect();
 * the callbacks' onConnected is the time to requestLocationUpdates(). With setNumUpdates(n) the
 * client disconnects after n fixes.
 */
public class LocationClient implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /** Clients with updates requested, so removeLocationUpdates can stop them all. */
    private static final List<LocationClient> activeClients = new ArrayList<>();

    private final Context context;
    private final LocationCallbacks callbacks;
    private final String tag;
    private BasePriority.PriorityLevel priority = BasePriority.PriorityLevel.PRIORITY_BALANCED_POWER_ACCURACY;
    private int numUpdates;
    private long interval = 60000L;
    private long fastestInterval = -1;
    private int updatesReceived;
    private LocationRequest request;
    private GoogleApiClient client;

    public LocationClient(Context context, LocationCallbacks callbacks, String tag) {
        this.context = context.getApplicationContext();
        this.callbacks = callbacks;
        this.tag = tag;
    }

    public static void removeLocationUpdates(Context context) {
        List<LocationClient> clients;
        synchronized (activeClients) {
            clients = new ArrayList<>(activeClients);
        }
        for (LocationClient client : clients) {
            client.disconnect();
        }
    }

    public void setPriority(BasePriority.PriorityLevel priority) {
        this.priority = priority;
    }

    public void setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setFastestInterval(long fastestInterval) {
        this.fastestInterval = fastestInterval;
    }

    public void build() {
        request = new LocationRequest()
                .setInterval(interval)
                .setFastestInterval(fastestInterval >= 0 ? fastestInterval : interval)
                .setPriority(priority.value);
        client = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    public void connect() {
        if (client == null) {
            build();
        }
        client.connect();
    }

    public void requestLocationUpdates() {
        if (client == null || !client.isConnected()) {
            Logger.log(context, Logger.Level.WARNING, Logger.Category.DEFAULT, Logger.Type.LOCATION, tag, "requestLocationUpdates()", "client is not connected");
            return;
        }
        updatesReceived = 0;
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(client, request, this);
            synchronized (activeClients) {
                if (!activeClients.contains(this)) {
                    activeClients.add(this);
                }
            }
        } catch (SecurityException e) {
            Logger.log(context, Logger.Level.WARNING, Logger.Category.DEFAULT, Logger.Type.LOCATION, tag, "requestLocationUpdates()", "no location permission");
        }
    }

    public void disconnect() {
        synchronized (activeClients) {
            activeClients.remove(this);
        }
        if (client != null) {
            client.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        callbacks.onConnected(connectionHint);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Logger.log(context, Logger.Level.WARNING, Logger.Category.DEFAULT, Logger.Type.LOCATION, tag, "onConnectionSuspended()", "cause " + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Logger.log(context, Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.LOCATION, tag, "onConnectionFailed()", result.getErrorMessage());
    }

    @Override
    public void onLocationChanged(Location location) {
        updatesReceived++;
        callbacks.onLocationChanged(location);
        if (numUpdates > 0 && updatesReceived >= numUpdates) {
            disconnect();
        }
    }
}
