/*
 * Requests the subscription list with a page size of 100, handing replies and the sync source to
 * an app-subscriptions listener with caching off.
 */
package com.lorvivel.command;

import com.lorvivel.android.utils.DeviceUtils;

public class SubscriptionListRequest extends AuthenticatedRequestBuilder {
    private String bearerUserId;

    public SubscriptionListRequest(ApiCall apiCall, String str) {
        super(apiCall.appendPath("v1/subscriptions?pageSize=100"));
        this.bearerUserId = str;
    }

    @Override
    protected JsonRequest createRequest() {
        boolean isWeaveApp = DeviceUtils.isWeaveApp(this.config.context);
        // When isWeaveApp is true, the bearer user id from the constructor goes in the token slot
        // instead of the builder's auth token.
        JsonRequest jsonRequest = new JsonRequest(Preferences.getInstance(this.config.context), this.config.retryCount, this.config.path, null, isWeaveApp ? this.bearerUserId : getAuthToken(), new AppSubscriptionsListener(this.config.listener, this.config.body, this.config.syncSource), new ResponseErrorListener(this.config.listener, this.config.body));
        jsonRequest.setShouldCache(false);
        return jsonRequest;
    }
}
