/*
 * Sends the code body to one user's phone-confirmations path under api/v1.1 without passing an
 * auth token; a user listener takes the reply, an API-error-message listener failures, and caching
 * is off.
 */
package com.lorvivel.command;

public class UserPhoneConfirmRequest extends RequestBuilder<CodeRequestBody> {
    private CodeRequestBody confirmation;

    public UserPhoneConfirmRequest(ApiCall apiCall, CodeRequestBody codeRequestBody, String str) {
        // The user id is inserted unencoded.
        super(apiCall.appendPath(String.format("api/v1.1/users/%s/phone_confirmations", str)));
        this.confirmation = codeRequestBody;
    }

    @Override
    protected JsonRequest createRequest() {
        JsonRequest jsonRequest = new JsonRequest(this.config, buildBody(this.confirmation), new UserListener(this.config.listener, this.config.body), new ApiErrorMessageListener(this.config.listener, this.config.body));
        jsonRequest.setShouldCache(false);
        return jsonRequest;
    }
}
