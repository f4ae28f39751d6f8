/*
 * Sends a JSON request through a Volley queue and reports the result to a LoginResultListener. The
 * first overload reads the access token from Preferences and delegates to the second. The second
 * wraps the URL, request id and listener in an ApiCall, attaches the caller's body object, and
 * registers success and error callbacks. Both callbacks pass that body object back to the
 * listener, so the caller can match a result to its request. The method returns once the request
 * is queued, and results arrive later through the listener.
 */
package com.lorvivel.command;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONObject;

public class NetworkRequestWrapper {
    public static void sendRequest(final Context context,
                                   String url,
                                   final int requestId,
                                   final JSONObject requestData,
                                   final Object body,
                                   final LoginResultListener listener) {
        // The token is read at call time, so a token stored afterwards is not used for this
        // request.
        String accToken = Preferences.getInstance(context).getAccessToken();
        sendRequest(context, accToken, url, requestId, requestData, body, listener);
    }

    public static void sendRequest(final Context context,
                                   String accessToken,
                                   String url,
                                   final int requestId,
                                   final JSONObject requestData,
                                   final Object body,
                                   final LoginResultListener listener) {

        final ApiCall call = new ApiCall(context, url, requestId, listener);
        // body is kept on the call so both callbacks can hand it back unchanged.
        call.body = body;

        // JsonRequest receives the token and request data, and the way they are sent is decided
        // there.
        JsonRequest request = new JsonRequest(call, accessToken, requestData,
                new Response.Listener<JSONObject>() { // Success listener
                    @Override
                    public void onResponse(JSONObject responseData) {
                        deliverResponse(responseData);
                    }

                    public void deliverResponse(JSONObject response) {
                        // Converts the raw response into BaseResponseData before handing it on
                        // together with the body.
                        BaseResponseData data = new BaseResponseData(response);
                        listener.onResultSuccess(data, call.body);
                    }
                },

                new Response.ErrorListener() { // Error listener
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        StringBuilder errorMessage = new StringBuilder();

                        // The message is built piece by piece; for example, a 404 whose message is
                        // null gives "statusCode: 404 error: null", and without a network response
                        // the text starts with " error:".
                        if (error != null) {
                            if (error.networkResponse != null) {
                                errorMessage.append("statusCode: ").append(error.networkResponse.statusCode);
                            }
                            errorMessage.append(" error: ").append(error.getMessage());
                        } else {
                            // A null error still produces the message "error is null", so the
                            // listener is told in every case.
                            errorMessage.append("error").append(" is null");
                        }

                        // The same text is logged and then passed to the listener.
                        Logger.logWithContext(context, Logger.Level.ERROR, Logger.Category.NETWORK, Logger.Type.SYNC,
                                "NetworkRequestWrapper", "execute",
                                errorMessage.toString());
                        listener.onResultError(errorMessage.toString(), call.body);
                    }
                }

        );

        // The request is queued on the queue that RequestQueueManager returns for this context and
        // runs asynchronously.
        RequestQueueManager.getInstance(context).getRequestQueue().add(request);
    }
}
