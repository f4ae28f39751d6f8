/*
 * Auth-token-only body, fixed at construction, shared by getTrackingInformation and
 * getEndUserDetails.
 */
package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;

public class GetUserDetails {
    @SerializedName("authToken")
    private String mAuthToken;

    public GetUserDetails(String authToken) {
        mAuthToken = authToken;
    }
}
