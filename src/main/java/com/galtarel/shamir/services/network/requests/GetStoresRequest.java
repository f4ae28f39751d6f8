package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the stores query: the position to search around, the token and the brand.
 */
public class GetStoresRequest {
    @SerializedName("authToken")
    private String authToken;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("brandId")
    private int brandId;

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }
}
