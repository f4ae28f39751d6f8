/*
 * Body for updateDeviceDetails, pairing the auth token with a DeviceDetails object; both are fixed
 * at construction.
 */
package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;
import com.galtarel.shamir.services.model.DeviceDetails;

public class UpdateDeviceDetails {

    @SerializedName("authToken")
    private String mAuthToken;

    @SerializedName("deviceDetails")
    private DeviceDetails mDeviceDetails;

    public UpdateDeviceDetails(String authToken, DeviceDetails deviceDetails) {
        mAuthToken = authToken;
        mDeviceDetails = deviceDetails;
    }
}
