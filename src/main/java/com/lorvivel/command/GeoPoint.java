package com.lorvivel.command;

public class GeoPoint {
    private Double accuracy;
    private boolean flagged;
    private Double latitude;
    private Double longitude;
    private long time;

    public Double getLatitude() {
        return this.latitude;
    }

    public Double getLongitude() {
        return this.longitude;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long j) {
        this.time = j;
    }

    /**
     * Coordinates and accuracy are kept boxed. flagged always starts false, and no member shown
     * here changes it.
     */
    public GeoPoint(double d, double d2, double d3, long j) {
        this.latitude = d;
        this.longitude = d2;
        this.accuracy = d3;
        this.time = j;
        this.flagged = false;
    }
}
