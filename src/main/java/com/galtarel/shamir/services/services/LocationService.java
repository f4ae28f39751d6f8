/*
 * Obtains one location fix through the Google Play services fused location API and publishes it to
 * ShamirApplication. onHandleIntent keeps the intent and builds and connects a GoogleApiClient,
 * but only when GPS is enabled. onConnected leads to getUserLocation, which tries the last known
 * location repeatedly and then falls back to requesting high-accuracy updates; the first non-null
 * update takes the same path. continueAfterLocationCapture stores the fix, sends a local broadcast
 * when the intent came from FindStoreActivity, removes updates, disconnects and stops the service.
 * The callbacks share mCurrentLocation, handleIntent and numberOfRetry.
 */
package com.galtarel.shamir.services.services;

import android.Manifest;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.ui.activities.FindStoreActivity;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.Logger;

public class LocationService extends IntentService implements LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Update interval and fastest interval in milliseconds, and minimum displacement in metres,
     * for the fallback LocationRequest.
     */
    private static int UPDATE_INTERVAL = 10000;
    private static int FASTEST_INTERVAL = 5000;
    private static int DISPLACEMENT = 10;
    private Location mCurrentLocation;
    private Intent handleIntent = null;
    /**
     * Counts last-location attempts; it starts at 0 and is only incremented in this class.
     */
    private int numberOfRetry;
    /**
     * Because the check is <=, the count runs from 0 up to 201, so getLastLocation is called up to
     * 202 times before the fallback request.
     */
    private static final int MAX_RETRY_FOR_LOCATION = 200;

    public LocationService() {
            super("LocationService");
    }

    /**
     * handleIntent is kept so that continueAfterLocationCapture can read its whereFrom extra once
     * the client connects and a fix arrives.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.Log("onHandleIntent");
        handleIntent = intent;
        buildGoogleApiClient();
    }
    /**
     * When GPS is off, no client is built, so no location is stored and stopSelf is not called
     * from this path.
     */
    private synchronized void buildGoogleApiClient() {
        if (GeneralMethods.isGPSEnable(this)) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            mGoogleApiClient.connect();
        } else {
            Logger.Log("buildGoogleApiClient - GPS is off");
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Logger.Log ("buildGoogleApiClient");
            getUserLocation();
    }

    /**
     * Reconnects the same client; a later onConnected runs getUserLocation again.
     */
    @Override
    public void onConnectionSuspended(int i) {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Logger.Log("Location Service  onConnectionFailed");
    }

    /**
     * Returns without doing anything unless fine location permission is granted and the client is
     * connected. Retries are synchronous recursive calls with no delay between them.
     */
    private void getUserLocation() {
        Logger.Log("getUserLocation()");
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            // the last known location may be null: retry a number of times, then request fresh updates
            if (mCurrentLocation == null) {
                if (numberOfRetry <= MAX_RETRY_FOR_LOCATION) {
                    numberOfRetry++;
                    Logger.Log("number of tries for last known location " + numberOfRetry);
                    getUserLocation();
                } else {
                    Logger.Log("numberOfRetry is at max - try to get location from scratch!");
                    // since we got no location we try to get it fresh with the below code:
                    mLocationRequest = createLocationRequest();
                    if (mLocationRequest != null) {
                        LocationServices.FusedLocationApi
                                .requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                    }
                }
            } else {
                continueAfterLocationCapture();
            }
        }
    }

    private LocationRequest createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
        return mLocationRequest;
    }

    /**
     * Publishes mCurrentLocation before the caller check, so callers other than FindStoreActivity
     * still get the fix through ShamirApplication.
     */
    private void continueAfterLocationCapture() {
        Logger.Log("continueAfterLocationCapture");
        ShamirApplication.getInstance().setCurrentLocation(mCurrentLocation);
        if (handleIntent != null && handleIntent.getExtras() != null) {
            String sendActivity = handleIntent.getExtras().getString("whereFrom");
            if (sendActivity != null) {
                // Compares against the simple class name, so the whereFrom extra must be exactly
                // "FindStoreActivity" to trigger the broadcast with locationUpdate set to true.
                if (sendActivity.contentEquals(FindStoreActivity.class.getSimpleName())){
                    Intent intent = new Intent("push_intent_filter_find_store_activity");
                    intent.putExtra("locationUpdate",true);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }else if (sendActivity.contentEquals(DataCollectingService.class.getSimpleName())){
                    Logger.Log("");
                }
            }
        }
        // Location updates are removed and the client disconnected once a fix has been captured.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
        stopSelf();
    }

    /**
     * Disconnects the client if it is still connected when the service is destroyed, for example
     * after stopSelf or when the IntentService finishes its work.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Null locations are ignored and the service waits for the next update; the log line runs
     * either way.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            mCurrentLocation = location;
            continueAfterLocationCapture();
        }
        Logger.Log("LOCATION CHANGED!!! - now we have the user location");
    }
}
