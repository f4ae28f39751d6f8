package com.galtarel.shamir.services.network.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Response model holding the user code returned by the server
 */
public class GetUserCodeResponse
{
    /**
     * Null when the body has no "userCode".
     */
    @SerializedName("userCode")
    private String userCode;

    public String getUserCode()
    {
        return userCode;
    }
}
