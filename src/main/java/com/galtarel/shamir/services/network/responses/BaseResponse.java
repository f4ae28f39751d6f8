/*
 * Wraps any server reply in one envelope: Gson fills an error object, a payload of type T and an
 * app configuration from their JSON keys, and callers read them through getters.
 */
package com.galtarel.shamir.services.network.responses;

import com.google.gson.annotations.SerializedName;
import com.galtarel.shamir.services.model.objects.AppConfiguration;

/**
 * A general response class
 */
public class BaseResponse<T>
{
    @SerializedName("errorObject")
    private ErrorResponse mErrorResponse;
    @SerializedName("result")
    private T mResult;
    @SerializedName("appConfiguration")
    private AppConfiguration mAppConfiguration;

    public ErrorResponse getErrorResponse()
    {
        return mErrorResponse;
    }

    public T getResult()
    {
        return mResult;
    }

    public AppConfiguration getAppConfiguration()
    {
        return mAppConfiguration;
    }

    @Override
    public String toString()
    {
        // Prints the error and the result only; the app configuration is left out.
        return "BaseResponse{" +
                "mErrorResponse=" + mErrorResponse +
                ", mResult=" + mResult +
                '}';
    }
}
