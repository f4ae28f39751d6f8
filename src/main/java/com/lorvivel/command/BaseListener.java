/*
 * Shared Volley success callback that forwards results, with a caller tag, to a
 * LoginResultListener. Subclasses override onResponse to parse their own types, then reuse the
 * notify helpers and the status check.
 */
package com.lorvivel.command;

import com.android.volley.Response;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.standalonesdk.util.SDKUtils;

import java.net.HttpURLConnection;

public class BaseListener implements Response.Listener {

    protected LoginResultListener resultListener;
    protected Object tag;

    public BaseListener(LoginResultListener resultListener, Object tag) {
        this.resultListener = resultListener;
        this.tag = tag;
    }

    /**
     * Each notify helper drops the result silently when no listener was given.
     */
    protected void notifyError(String error) {
        if (resultListener != null) {
            resultListener.onResultError(error, tag);
        }
    }

    /**
     * Lets a subclass report under a tag other than the one from construction.
     */
    protected void notifyErrorWithTag(String error, Object tag) {
        if (resultListener != null) {
            resultListener.onResultError(error, tag);
        }
    }

    protected void notifySuccess(BaseResponseData response) {
        if (resultListener != null) {
            resultListener.onResultSuccess(response, tag);
        }
    }

    /**
     * The default wraps the response in BaseResponseData; a non-success status and any exception
     * while wrapping both end in the error string for code 1.
     */
    @Override
    public void onResponse(Object o) {
        try {
            BaseResponseData response = new BaseResponseData(o);
            if (isSuccessStatus(response.getStatusCode())) {
                notifySuccess(response);
                return;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        notifyError(SDKUtils.errorCodeToString(1));
    }

    /**
     * Only 200, 201 and 204 count, so 202 or any other 2xx status is reported as an error.
     */
    public boolean isSuccessStatus(int statusCode) {
        return statusCode == HttpURLConnection.HTTP_OK
                || statusCode == HttpURLConnection.HTTP_CREATED
                || statusCode == HttpURLConnection.HTTP_NO_CONTENT;
    }

}
