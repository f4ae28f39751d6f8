/*
 * Sends the code body to the silent-tokens path without passing an auth token, with caching off
 * and failures routed to an auth-failure listener.
 */
package com.lorvivel.command;

import com.android.volley.DefaultRetryPolicy;

public class SilentTokenRequest extends RequestBuilder<CodeOnlyBody> {
    private CodeOnlyBody tokenRequest;

    public SilentTokenRequest(ApiCall apiCall, CodeOnlyBody codeOnlyBody) {
        super(apiCall.appendPath("api/v1.1/users/silent/tokens"));
        this.tokenRequest = codeOnlyBody;
    }

    @Override
    protected JsonRequest createRequest() {
        JsonRequest jsonRequest = new JsonRequest(this.config, buildBody(this.tokenRequest), new BaseListener(this.config.listener, this.config.body), new AuthFailureListener(this.config.listener, this.config.body));
        jsonRequest.setShouldCache(false);
        // Volley's policy arguments are timeout, retry count and backoff: a zero timeout and -1
        // retries allow no retry after a failure.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
        return jsonRequest;
    }
}
