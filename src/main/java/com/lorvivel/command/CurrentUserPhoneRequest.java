/*
 * Requests the bearer user's phone with the builder's auth token and no body; a user-phone
 * listener takes the reply and a response-error listener takes failures.
 */
package com.lorvivel.command;

public class CurrentUserPhoneRequest extends AuthenticatedRequestBuilder {
    public CurrentUserPhoneRequest(ApiCall apiCall) {
        super(apiCall.appendPath("v1/users/@bearer/phone"));
    }

    @Override
    protected JsonRequest createRequest() {
        return new JsonRequest(this.config, getAuthToken(), null, new UserPhoneListener(this.config.listener, this.config.body), new ResponseErrorListener(this.config.listener, this.config.body));
    }
}
