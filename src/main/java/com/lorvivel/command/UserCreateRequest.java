/*
 * Sends the phone-node body, serialized by buildBody, to the users path without passing an auth
 * token; a simple response listener takes replies, an API-error-message listener takes failures,
 * and caching is off.
 */
package com.lorvivel.command;

public class UserCreateRequest extends RequestBuilder<PhoneNodeBody> {
    private PhoneNodeBody userBody;

    public UserCreateRequest(ApiCall apiCall, PhoneNodeBody phoneNodeBody) {
        super(apiCall.appendPath("api/v1/users"));
        this.userBody = phoneNodeBody;
    }

    @Override
    protected JsonRequest createRequest() {
        JsonRequest jsonRequest = new JsonRequest(this.config, buildBody(this.userBody), new SimpleResponseListener(this.config.listener, this.config.body), new ApiErrorMessageListener(this.config.listener, this.config.body));
        jsonRequest.setShouldCache(false);
        return jsonRequest;
    }
}
