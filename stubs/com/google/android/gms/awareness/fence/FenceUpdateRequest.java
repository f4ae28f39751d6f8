// Stand-in for Play services' FenceUpdateRequest (com.google.android.gms.awareness.fence): fences
// to register, each under a key with the PendingIntent its state changes are sent to.
package com.google.android.gms.awareness.fence;

import android.app.PendingIntent;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FenceUpdateRequest {

    private final Map<String, AwarenessFence> fences;
    private final Map<String, PendingIntent> pendingIntents;

    private FenceUpdateRequest(Builder builder) {
        fences = Collections.unmodifiableMap(new LinkedHashMap<>(builder.fences));
        pendingIntents = Collections.unmodifiableMap(new LinkedHashMap<>(builder.pendingIntents));
    }

    /** The fences to add, by key (read by the fence service stand-in). */
    public Map<String, AwarenessFence> getFences() {
        return fences;
    }

    /** The PendingIntent of each fence to add, by key. */
    public Map<String, PendingIntent> getPendingIntents() {
        return pendingIntents;
    }

    public static final class Builder {

        private final Map<String, AwarenessFence> fences = new LinkedHashMap<>();
        private final Map<String, PendingIntent> pendingIntents = new LinkedHashMap<>();

        public Builder addFence(String fenceKey, AwarenessFence fence, PendingIntent pendingIntent) {
            fences.put(fenceKey, fence);
            pendingIntents.put(fenceKey, pendingIntent);
            return this;
        }

        public FenceUpdateRequest build() {
            return new FenceUpdateRequest(this);
        }
    }
}
