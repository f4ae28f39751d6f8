/*
 * Holds DeviceDetails under deviceDetails; LoginRequest and SignUpRequest extend it, so Gson
 * writes this inherited field into their JSON as well.
 */
package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;
import com.galtarel.shamir.services.model.DeviceDetails;

public class GuestSignInRequest extends BaseRequest {
    @SerializedName("deviceDetails")
    private DeviceDetails mDeviceDetails;

    public GuestSignInRequest(DeviceDetails deviceDetails) {
        mDeviceDetails = deviceDetails;
    }
}
