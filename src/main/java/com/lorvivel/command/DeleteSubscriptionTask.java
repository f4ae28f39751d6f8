/*
 * Builds an authenticated request on the path of one subscription, given as the second constructor
 * argument, and hands its reply to a subscription listener with caching off.
 */
package com.lorvivel.command;

public class DeleteSubscriptionTask extends AuthenticatedRequestBuilder {
    private final String subscriptionId;

    public DeleteSubscriptionTask(ApiCall apiCall, String str, String str2) {
        // The id is appended without encoding, so it must already be URL-safe.
        super(apiCall.appendPath("v1/subscriptions/" + str));
        this.subscriptionId = str2;
    }

    @Override
    protected JsonRequest createRequest() {
        JsonRequest jsonRequest = new JsonRequest(Preferences.getInstance(this.config.context), this.config.retryCount, this.config.path, null, getAuthToken(), new SubscriptionListener(this.config.listener, this.config.body), new ResponseErrorListener(this.config.listener, this.config.body));
        jsonRequest.setShouldCache(false);
        return jsonRequest;
    }
}
