package com.galtarel.shamir.services.db.models;

import io.realm.RealmObject;

/**
 * An activity that has started and not yet finished: one row per activity type, holding its start
 * time, whether it is in progress, and where it started.
 */
public class RealmPartialActivityDataModel extends RealmObject {

    private String type;
    private long startTime;
    private boolean typeState;
    private double latitude;
    private double longitude;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public boolean isTypeState() {
        return typeState;
    }

    public void setTypeState(boolean typeState) {
        this.typeState = typeState;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
