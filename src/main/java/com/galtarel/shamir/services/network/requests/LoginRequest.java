/*
 * Login body: email and password, plus the device details inherited from GuestSignInRequest.
 */
package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;
import com.galtarel.shamir.services.model.DeviceDetails;

public class LoginRequest extends GuestSignInRequest {
    @SerializedName("email")
    private String mEmail;
    @SerializedName("password")
    private String mPassword;

    /**
     * The password comes before the email here; both are Strings, so reversing them compiles and
     * sends each value under the other key.
     */
    public LoginRequest(DeviceDetails deviceDetails, String password, String email) {
        super(deviceDetails);
        mPassword = password;
        mEmail = email;
    }

    /**
     * Only the email can be read back; there is no getter for the password.
     */
    public String getEmail() {
        return mEmail;
    }
}
