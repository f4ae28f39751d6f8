package com.lorvivel.gms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.lorvivel.android.service.activity.ActivityRecognitionIntentService;
import com.lorvivel.android.utils.Logger;

/**
 * Activity recognition through Play services: initialize(), start() to connect; once the callbacks
 * hear onConnected, requestUpdates() sends the results to ActivityRecognitionIntentService every
 * minute.
 */
public class ActivityRecognitionManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final long DETECTION_INTERVAL = 60000L;

    private final Context context;
    private final ActivityRecognitionCallbacks callbacks;
    private GoogleApiClient client;

    public ActivityRecognitionManager(Context context, ActivityRecognitionCallbacks callbacks) {
        this.context = context.getApplicationContext();
        this.callbacks = callbacks;
    }

    public void initialize() {
        client = new GoogleApiClient.Builder(context)
                .addApi(ActivityRecognition.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    public void start() {
        if (client == null) {
            initialize();
        }
        client.connect();
    }

    public void requestUpdates() {
        if (client == null || !client.isConnected()) {
            Logger.log(context, Logger.Level.WARNING, Logger.Category.DEFAULT, Logger.Type.AR, "ActivityRecognitionManager", "requestUpdates()", "client is not connected");
            return;
        }
        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(client, DETECTION_INTERVAL, getPendingIntent(context));
        Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.AR, "ActivityRecognitionManager", "requestUpdates()", "every " + DETECTION_INTERVAL + " ms");
    }

    static PendingIntent getPendingIntent(Context context) {
        Intent intent = new Intent(context, ActivityRecognitionIntentService.class);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        callbacks.onConnected(connectionHint);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Logger.log(context, Logger.Level.WARNING, Logger.Category.DEFAULT, Logger.Type.AR, "ActivityRecognitionManager", "onConnectionSuspended()", "cause " + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Logger.log(context, Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.AR, "ActivityRecognitionManager", "onConnectionFailed()", result.getErrorMessage());
    }
}
