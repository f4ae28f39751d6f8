/*
 * Requests the bearer user's details with the builder's auth token and no body; a user-details
 * listener takes the reply and a response-error listener takes failures.
 */
package com.lorvivel.command;

public class CurrentUserRequest extends AuthenticatedRequestBuilder {
    public CurrentUserRequest(ApiCall apiCall) {
        super(apiCall.appendPath("v1/users/@bearer"));
    }

    @Override
    protected JsonRequest createRequest() {
        return new JsonRequest(this.config, getAuthToken(), null, new UserDetailsListener(this.config.listener, this.config.body), new ResponseErrorListener(this.config.listener, this.config.body));
    }
}
