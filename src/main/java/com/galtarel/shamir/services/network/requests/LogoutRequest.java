/*
 * Logout body carrying the session's auth token, fixed at construction.
 */
package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;

public class LogoutRequest extends BaseRequest {
    @SerializedName("authToken")
    private String mToken;

    public LogoutRequest(String token) {
        mToken = token;
    }
}
