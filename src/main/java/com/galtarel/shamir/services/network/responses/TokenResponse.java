/*
 * Holds the tokens and user id that Gson parses from an authentication reply, plus an onboarding
 * flag; callers can only read them.
 */
package com.galtarel.shamir.services.network.responses;

import com.google.gson.annotations.SerializedName;

/**
 * A polo pojo class to hold a token response from server
 */
public class TokenResponse
{
    @SerializedName("authToken")
    private String mAuthToken;
    @SerializedName("userId")
    private String mUserId;
    @SerializedName("refreshToken")
    private String mRefreshToken;
    /**
     * Parsed from "onBoarded"; a missing key reads as false through isOnBoard.
     */
    @SerializedName("onBoarded")
    private boolean mIsOnBoard;

    public String getAuthToken()
    {
        return mAuthToken;
    }

    public String getRefreshToken()
    {
        return mRefreshToken;
    }

    public String getUserId()
    {
        return mUserId;
    }

    public boolean isOnBoard()
    {
        return mIsOnBoard;
    }
}
