// Stand-in for Play services' Awareness fence API (com.google.android.gms.awareness): keeps the
// registered fences with their PendingIntents and answers each update with a status. There is no
// context engine here: sendFenceState is the entry point through which a test (or a location
// replacement) reports a kept fence's new state; it is sent to the fence's PendingIntent as
// FenceState extras.
package com.google.android.gms.awareness;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.awareness.fence.AwarenessFence;
import com.google.android.gms.awareness.fence.FenceState;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class FenceApi {

    /** Status code of an update made while the client was not connected. */
    private static final int STATUS_NOT_CONNECTED = 4;

    private final Map<String, AwarenessFence> fences = new HashMap<>();
    private final Map<String, PendingIntent> pendingIntents = new HashMap<>();

    FenceApi() {
    }

    public PendingResult<Status> updateFences(GoogleApiClient client, FenceUpdateRequest request) {
        if (client == null || !client.isConnected()) {
            return new PendingResult<>(new Status(STATUS_NOT_CONNECTED, "GoogleApiClient is not connected yet."));
        }
        synchronized (this) {
            for (Map.Entry<String, AwarenessFence> fence : request.getFences().entrySet()) {
                fences.put(fence.getKey(), fence.getValue());
                pendingIntents.put(fence.getKey(), request.getPendingIntents().get(fence.getKey()));
            }
        }
        return new PendingResult<>(new Status(Status.SUCCESS, null));
    }

    /**
     * Reports that the kept fence under the key is now in the state (FenceState.TRUE, FALSE or
     * UNKNOWN). Returns false when no fence is kept under the key.
     */
    public boolean sendFenceState(Context context, String fenceKey, int state) {
        PendingIntent pendingIntent;
        synchronized (this) {
            pendingIntent = pendingIntents.get(fenceKey);
        }
        if (pendingIntent == null) {
            return false;
        }
        Intent change = new Intent()
                .putExtra(FenceState.EXTRA_FENCE_KEY, fenceKey)
                .putExtra(FenceState.EXTRA_CURRENT_STATE, state)
                .putExtra(FenceState.EXTRA_UPDATE_TIME, System.currentTimeMillis());
        try {
            pendingIntent.send(context, 0, change);
            return true;
        } catch (PendingIntent.CanceledException e) {
            return false;
        }
    }
}
