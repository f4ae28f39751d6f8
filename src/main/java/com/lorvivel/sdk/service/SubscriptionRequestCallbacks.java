package com.lorvivel.sdk.service;

import android.os.Bundle;

/**
 * Results of a subscribe or remove-subscription call, delivered on the main thread.
 */
public interface SubscriptionRequestCallbacks {

    /**
     * The request succeeded
     *
     * @param eventName  the event of the request
     * @param data       extra data
     * @param identifier the subscription identifier
     */
    void onSuccess(String eventName, Bundle data, String identifier);

    /**
     * The request failed
     *
     * @param eventName the event of the request
     * @param data      extra data
     * @param errorCode the failure code, see {@link com.lorvivel.standalonesdk.util.SDKUtils#errorCodeToString(int)}
     */
    void onFailure(String eventName, Bundle data, int errorCode);
}
