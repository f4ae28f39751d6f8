// Stand-in for Play services' LocationFence (com.google.android.gms.awareness.fence): makes
// fences for entering or leaving a circle (centre in degrees, radius in metres).
package com.google.android.gms.awareness.fence;

public final class LocationFence {

    private LocationFence() {
    }

    public static AwarenessFence entering(double latitude, double longitude, double radius) {
        return new AwarenessFence("entering", latitude, longitude, radius);
    }

    public static AwarenessFence exiting(double latitude, double longitude, double radius) {
        return new AwarenessFence("exiting", latitude, longitude, radius);
    }
}
