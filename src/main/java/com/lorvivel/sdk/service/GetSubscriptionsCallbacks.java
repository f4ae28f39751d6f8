package com.lorvivel.sdk.service;

import android.os.Bundle;

import com.lorvivel.sdk.object.AppSubscription;

import java.util.List;

/**
 * Results of a subscriptions list call, delivered on the main thread.
 */
public interface GetSubscriptionsCallbacks {

    /**
     * @param subscriptions the application's subscriptions
     */
    void onSuccess(List<AppSubscription> subscriptions);

    /**
     * @param data      extra data
     * @param errorCode the failure code, see {@link com.lorvivel.standalonesdk.util.SDKUtils#errorCodeToString(int)}
     */
    void onFailure(Bundle data, int errorCode);
}
