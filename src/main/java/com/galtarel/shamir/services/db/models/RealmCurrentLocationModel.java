/*
 * Realm-persisted latitude and longitude pair stored as doubles, both 0.0 until set, with setters
 * that accept any value without range checks.
 */
package com.galtarel.shamir.services.db.models;

import io.realm.RealmObject;

public class RealmCurrentLocationModel extends RealmObject {


    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double iLatitude) {
        this.latitude = iLatitude;
    }

    public double getLongitude() {
        return longitude;
    }
    public void setLongitude(double iLongitude) {
        this.longitude = iLongitude;
    }


}
