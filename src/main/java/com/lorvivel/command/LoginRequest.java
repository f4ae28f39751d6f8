/*
 * Sends the phone credentials, serialized by buildBody, to the authentications path without
 * passing an auth token; a simple response listener takes replies, an API-error-message listener
 * takes failures, and caching is off.
 */
package com.lorvivel.command;

public class LoginRequest extends RequestBuilder<PhoneIdentity> {
    private PhoneIdentity credentials;

    public LoginRequest(ApiCall apiCall, PhoneIdentity phoneIdentity) {
        super(apiCall.appendPath("api/v1/authentications"));
        this.credentials = phoneIdentity;
    }

    @Override
    protected JsonRequest createRequest() {
        JsonRequest jsonRequest = new JsonRequest(this.config, buildBody(this.credentials), new SimpleResponseListener(this.config.listener, this.config.body), new ApiErrorMessageListener(this.config.listener, this.config.body));
        jsonRequest.setShouldCache(false);
        return jsonRequest;
    }
}
