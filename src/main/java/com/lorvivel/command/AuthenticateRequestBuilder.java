/*
 * Builds the request to the oauth authenticate endpoint from a client registration body, with
 * caching off and no retries.
 */
package com.lorvivel.command;

import com.android.volley.DefaultRetryPolicy;

public class AuthenticateRequestBuilder extends RequestBuilder<ClientRegistrationBody> {

    private ClientRegistrationBody query;

    public AuthenticateRequestBuilder(ApiCall config, ClientRegistrationBody query) {
        super(config.appendPath("api/v1/oauth/authenticate"));
        this.query = query;
    }

    @Override
    protected JsonRequest createRequest() {
        JsonRequest request = new JsonRequest(config, buildBody(query), new AuthenticateListener(config.listener, config.body), new AuthFailureListener(config.listener, config.body));
        request.setShouldCache(false);
        int zeroTimeout = 0;
        // Replaces the 60-second policy set by JsonRequest; with a maximum of -1 retries, Volley's
        // DefaultRetryPolicy stops at the first retry check, since the raised count of 1 already
        // exceeds -1.
        request.setRetryPolicy(new DefaultRetryPolicy(zeroTimeout, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return request;
    }

}
