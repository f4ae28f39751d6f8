/*
 * Request body for setLorvivelUserDetails, whose reply is parsed as GetUserCodeResponse.
 */
package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Filled through setters; fields left unset stay null. It is sent to SetLorvivelUserDetails together
 * with the authToken.
 */
public class SetLorvivelUserDetails {
    @SerializedName("authToken")
    private String authToken;
    @SerializedName("lorvivelUserId")
    private String lorvivelUserId;
    /**
     * This access token travels alongside the app's own authToken as a separate value; setting one
     * never fills the other.
     */
    @SerializedName("lorvivelAccessToken")
    private String lorvivelAccessToken;
    /**
     * The phone number is sent as a plain String, with no format check here.
     */
    @SerializedName("phoneNumber")
    private String phoneNumber;

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setLorvivelAccessToken(String lorvivelAccessToken) {
        this.lorvivelAccessToken = lorvivelAccessToken;
    }

    public void setLorvivelUserId(String lorvivelUserId) {
        this.lorvivelUserId = lorvivelUserId;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
