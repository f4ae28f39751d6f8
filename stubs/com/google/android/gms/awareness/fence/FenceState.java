// Stand-in for Play services' FenceState (com.google.android.gms.awareness.fence): a fence's state
// change, read from the Intent the fence service sends to the fence's PendingIntent.
package com.google.android.gms.awareness.fence;

import android.content.Intent;

public final class FenceState {

    public static final int UNKNOWN = 0;
    public static final int FALSE = 1;
    public static final int TRUE = 2;

    /** Extras of the state-change Intent. */
    public static final String EXTRA_FENCE_KEY = "com.google.android.gms.awareness.fence.FENCE_KEY";
    public static final String EXTRA_CURRENT_STATE = "com.google.android.gms.awareness.fence.CURRENT_STATE";
    public static final String EXTRA_UPDATE_TIME = "com.google.android.gms.awareness.fence.UPDATE_TIME";

    private final String fenceKey;
    private final int currentState;
    private final long lastFenceUpdateTimeMillis;

    private FenceState(String fenceKey, int currentState, long lastFenceUpdateTimeMillis) {
        this.fenceKey = fenceKey;
        this.currentState = currentState;
        this.lastFenceUpdateTimeMillis = lastFenceUpdateTimeMillis;
    }

    public static FenceState extract(Intent intent) {
        return new FenceState(intent.getStringExtra(EXTRA_FENCE_KEY),
                intent.getIntExtra(EXTRA_CURRENT_STATE, UNKNOWN),
                intent.getLongExtra(EXTRA_UPDATE_TIME, 0L));
    }

    public String getFenceKey() {
        return fenceKey;
    }

    public int getCurrentState() {
        return currentState;
    }

    public long getLastFenceUpdateTimeMillis() {
        return lastFenceUpdateTimeMillis;
    }
}
