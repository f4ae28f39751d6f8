/*
 * Holds the error object that Gson parses from a failed reply: a numeric code plus message and
 * description strings.
 */
package com.galtarel.shamir.services.network.responses;

import com.google.gson.annotations.SerializedName;

/**
 * A class that used to parse rest client error response
 */
public class ErrorResponse
{
    /**
     * A missing "errorCode" key leaves this at 0.
     */
    @SerializedName("errorCode")
    private int mCode;
    @SerializedName("errorMessage")
    private String mErrorMessage;
    @SerializedName("errorDesc")
    private String mErrorDesc;

    public int getCode()
    {
        return mCode;
    }

    public String getErrorMessage()
    {
        return mErrorMessage;
    }

    public String getErrorDesc()
    {
        return mErrorDesc;
    }
}
