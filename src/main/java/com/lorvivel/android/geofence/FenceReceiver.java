/*
 * Receives Awareness fence broadcasts. For each fence whose current state is TRUE, it forwards the
 * fence key and the last update time in milliseconds to the FenceManager singleton. FALSE and
 * UNKNOWN states are ignored.
 */
package com.lorvivel.android.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.awareness.fence.FenceState;

public class FenceReceiver extends BroadcastReceiver {

    public FenceReceiver() { }

    @Override
    public void onReceive(Context context, Intent intent) {
        FenceState fenceState = FenceState.extract(intent);

        long lastFenceUpdateTimeMillis = fenceState.getLastFenceUpdateTimeMillis();

        String fenceKey = fenceState.getFenceKey();

        switch (fenceState.getCurrentState()) {
            case FenceState.TRUE:

                FenceManager.getInstance().onFenceTriggered(fenceKey, lastFenceUpdateTimeMillis);
                break;
            case FenceState.FALSE:
            case FenceState.UNKNOWN:
                break;
        }
    }
}
