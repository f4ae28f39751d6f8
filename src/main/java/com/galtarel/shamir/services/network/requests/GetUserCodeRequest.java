/*
 * Body for getUserCode holding only the auth token; it stays null until setAuthToken is called.
 */
package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;

public class GetUserCodeRequest {
    @SerializedName("authToken")
    private String authToken;

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
