/*
 * Latitude and longitude pair, written to JSON as "latitude" and "longitude".
 */
package com.galtarel.shamir.services.model.objects;

import com.google.gson.annotations.SerializedName;

public class UserLocation {

    @SerializedName("latitude")
    private double mLatitude;
    @SerializedName("longitude")
    private double mLongtitude;

    public UserLocation(double latitide, double longtitude) {
        this.mLatitude = latitide;
        this.mLongtitude = longtitude;
    }
}
