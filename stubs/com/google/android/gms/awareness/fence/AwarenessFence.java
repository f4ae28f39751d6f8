// Stand-in for Play services' AwarenessFence (com.google.android.gms.awareness.fence): a condition
// the fence service watches; here only location fences (LocationFence) are made.
package com.google.android.gms.awareness.fence;

public final class AwarenessFence {

    private final String kind;
    private final double latitude;
    private final double longitude;
    private final double radius;

    AwarenessFence(String kind, double latitude, double longitude, double radius) {
        this.kind = kind;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    @Override
    public String toString() {
        return kind + "(" + latitude + ", " + longitude + ", " + radius + " m)";
    }
}
