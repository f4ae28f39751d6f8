/*
 * Builds an authenticated request for the access-token path that carries the builder's auth token
 * and no body, handing replies to a base listener and errors to a response-error listener, with
 * caching off.
 */
package com.lorvivel.command;

public class AccessTokenRequest extends AuthenticatedRequestBuilder {
    public AccessTokenRequest(ApiCall apiCall) {
        super(apiCall.appendPath("v1/access_tokens"));
    }

    @Override
    protected JsonRequest createRequest() {
        JsonRequest jsonRequest = new JsonRequest(this.config, getAuthToken(), null, new BaseListener(this.config.listener, this.config.body), new ResponseErrorListener(this.config.listener, this.config.body));
        jsonRequest.setShouldCache(false);
        return jsonRequest;
    }
}
