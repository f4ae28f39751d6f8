package com.lorvivel.command;

public class LocationFix {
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
     * Coordinates and accuracy are boxed and may be null. flagged always starts false, and no
     * member shown here changes it.
     */
    public LocationFix(Double d, Double d2, Double d3, long j) {
        this.latitude = d;
        this.longitude = d2;
        this.accuracy = d3;
        this.time = j;
        this.flagged = false;
    }
}
