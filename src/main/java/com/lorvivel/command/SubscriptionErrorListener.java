/*
 * Logs API errors, downgrading to an info warning when the error text mentions the given
 * subscriptions key.
 */
package com.lorvivel.command;

import android.util.Log;

public class SubscriptionErrorListener extends ApiErrorMessageListener {
    private String subscriptionsKey;

    public SubscriptionErrorListener(LoginResultListener listener, final Object tag,
                                     String subscriptionsKey) {
        super(listener, tag);
        this.subscriptionsKey = subscriptionsKey;
    }

    @Override
    protected void logError(String error) {
        // This is a plain substring check: for the key "subs", any error containing "subs"
        // anywhere is logged at info level, and all others at error level.
        if (error.contains(subscriptionsKey)) {
            Log.i(getClass().getSimpleName(), "Warning - Subscriptions already set : " +
                    subscriptionsKey);
        } else {
            Log.e(getClass().getSimpleName(), "onErrorResponse " + error);
        }
    }
}
