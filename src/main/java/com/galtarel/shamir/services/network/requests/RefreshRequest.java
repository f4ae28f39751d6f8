/*
 * Body for refreshToken; it sends the refresh token, not the auth token that other requests carry.
 */
package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;

public class RefreshRequest extends BaseRequest {
    @SerializedName("refreshToken")
    private String mRefreshToken;

    public RefreshRequest(String refreshToken) {
        mRefreshToken = refreshToken;
    }
}
