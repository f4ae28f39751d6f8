/*
 * Sends the confirmation data, serialized by buildBody, to one user's phone-confirmations path
 * without passing an auth token, with caching off and simple-response and API-error-message
 * listeners.
 */
package com.lorvivel.command;

public class PhoneConfirmationRequest extends RequestBuilder<PhoneConfirmationData> {
    private PhoneConfirmationData confirmation;

    public PhoneConfirmationRequest(ApiCall apiCall, PhoneConfirmationData phoneConfirmationData, String str) {
        // The user id is formatted in unencoded: 42 gives api/v1/users/42/phone_confirmations.
        super(apiCall.appendPath(String.format("api/v1/users/%s/phone_confirmations", str)));
        this.confirmation = phoneConfirmationData;
    }

    @Override
    protected JsonRequest createRequest() {
        JsonRequest jsonRequest = new JsonRequest(this.config, buildBody(this.confirmation), new SimpleResponseListener(this.config.listener, this.config.body), new ApiErrorMessageListener(this.config.listener, this.config.body));
        jsonRequest.setShouldCache(false);
        return jsonRequest;
    }
}
