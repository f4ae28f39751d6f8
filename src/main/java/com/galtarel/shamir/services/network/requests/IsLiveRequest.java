/*
 * Body for isLive carrying just the auth token, assigned through its setter.
 */
package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;

public class IsLiveRequest {
    @SerializedName("authToken")
    private String authToken;

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
