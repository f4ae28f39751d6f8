/*
 * Volley error callback that turns a failed response into a message for a LoginResultListener,
 * passing along a tag. When a response body exists, it is decoded as UTF-8, logged through
 * logError and parsed through parseErrorMessage. Subclasses override these two hooks to change the
 * logging or the message extraction.
 */
package com.lorvivel.command;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.standalonesdk.util.SDKUtils;

import java.io.UnsupportedEncodingException;

public class ResponseErrorListener implements Response.ErrorListener {
    protected LoginResultListener listener;
    /**
     * The tag is handed back unchanged with every error, so the caller can match it to its
     * request.
     */
    protected Object tag;

    public ResponseErrorListener(LoginResultListener listener, Object tag) {
        this.listener = listener;
        this.tag = tag;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String errResponse = null;

        // With no network response at all, the string that SDKUtils gives for error code 2 is sent
        // directly.
        if (error.networkResponse == null) {
            listener.onResultError(SDKUtils.errorCodeToString(2), tag);
        } else {
            if (error.networkResponse.data != null) {
                try {
                    // Decoding happens before both hooks, so subclasses receive text rather than
                    // bytes.
                    String errorDesc = new String(error.networkResponse.data, "UTF-8");
                    logError(errorDesc);
                    // The base parser ignores the text and returns the same error-code-2 string.
                    errResponse = parseErrorMessage(errorDesc);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            if (listener != null) {
                // A missing body or an empty or null parsed message falls back to the error-code-2
                // string.
                listener.onResultError(TextUtils.isEmpty(errResponse) ? SDKUtils.errorCodeToString(2)
                        : errResponse,
                        tag);
            }
        }
    }

    protected String parseErrorMessage(String errorDesc) {
        return SDKUtils.errorCodeToString(2);
    }

    protected void logError(String error) {
        Log.e(getClass().getSimpleName(), "onErrorResponse " + error);
    }
}
