// Stand-in for Play services' activity recognition API (com.google.android.gms.location). There is
// no activity detector here: requests are kept (by PendingIntent) and answered with a status, and
// sendResult is the entry point through which a test (or a sensor replacement) reports a
// detection; it goes to every kept PendingIntent as ActivityRecognitionResult extras.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ActivityRecognitionApi {

    /** Status code of a request made while the client was not connected. */
    private static final int STATUS_NOT_CONNECTED = 4;

    private final Set<PendingIntent> requests = new LinkedHashSet<>();

    ActivityRecognitionApi() {
    }

    public PendingResult<Status> requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent) {
        if (client == null || !client.isConnected()) {
            return new PendingResult<>(new Status(STATUS_NOT_CONNECTED, "GoogleApiClient is not connected yet."));
        }
        synchronized (this) {
            requests.add(callbackIntent);
        }
        return new PendingResult<>(new Status(Status.SUCCESS, null));
    }

    /** Sends the result to every kept request; returns how many it reached. */
    public int sendResult(Context context, ActivityRecognitionResult result) {
        List<PendingIntent> targets;
        synchronized (this) {
            targets = new ArrayList<>(requests);
        }
        int sent = 0;
        for (PendingIntent target : targets) {
            Intent fillIn = new Intent();
            result.writeTo(fillIn);
            try {
                target.send(context, 0, fillIn);
                sent++;
            } catch (PendingIntent.CanceledException e) {
                synchronized (this) {
                    requests.remove(target);
                }
            }
        }
        return sent;
    }
}
