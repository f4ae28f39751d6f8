/*
 * Builds the request that creates a subscription, sending the SubscriptionRequest's own JSON with
 * the token that getAuthToken picks.
 */
package com.lorvivel.command;

import com.lorvivel.sdk.object.SubscriptionRequest;
import com.lorvivel.standalonesdk.R;

public class CreateSubscriptionTask extends AuthenticatedRequestBuilder {

    private final SubscriptionRequest subscriptionRequest;

    public CreateSubscriptionTask(ApiCall config, SubscriptionRequest subscriptionRequest) {
        super(config.appendPath("v1/subscriptions"));
        this.subscriptionRequest = subscriptionRequest;
    }

    @Override
    protected JsonRequest createRequest() {
        // Calls the JsonRequest constructor directly because buildBody is final and returns null;
        // the error listener also gets the localized text for an identifier that already exists.
        JsonRequest request = new JsonRequest(
                Preferences.getInstance(config.context),
                config.retryCount,
                config.path,
                subscriptionRequest.toJson(),
                getAuthToken(),
                new SubscriptionListener(config.listener, config.body),
                new SubscriptionErrorListener(config.listener, config.body, config.context.getString(R.string.lorvivel_sdk_subscriptions_identifier_exists))
        );
        request.setShouldCache(false);
        return request;
    }

}
