/*
 * Sends the device registration body to the silent-users path without passing an auth token,
 * giving replies to an auth-code handler and failures to an auth-failure listener.
 */
package com.lorvivel.command;

import com.android.volley.DefaultRetryPolicy;
import com.lorvivel.networkproxy.data.response.AuthCodeResponseHandler;

public class SilentUserRequest extends RequestBuilder<DeviceRegistrationBody> {
    private DeviceRegistrationBody silentUserBody;

    public SilentUserRequest(ApiCall apiCall, DeviceRegistrationBody deviceRegistrationBody) {
        super(apiCall.appendPath("api/v1.1/users/silent"));
        this.silentUserBody = deviceRegistrationBody;
    }

    @Override
    protected JsonRequest createRequest() {
        JsonRequest jsonRequest = new JsonRequest(this.config, buildBody(this.silentUserBody), new AuthCodeResponseHandler(this.config.listener, this.config.body), new AuthFailureListener(this.config.listener, this.config.body));
        jsonRequest.setShouldCache(false);
        // A zero timeout and -1 retries mean a failed attempt is not retried; caching is also off.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
        return jsonRequest;
    }
}
