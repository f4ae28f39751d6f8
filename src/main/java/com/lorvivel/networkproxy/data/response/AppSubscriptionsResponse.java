/*
 * Carries a base response built from the raw reply plus a subscription list that is never read
 * from that reply; getSubscriptions returns null until setSubscriptions supplies one.
 */
package com.lorvivel.networkproxy.data.response;

import com.lorvivel.sdk.object.AppSubscription;
import com.lorvivel.sdk.object.BaseResponseData;

import java.util.ArrayList;

public class AppSubscriptionsResponse extends BaseResponseData {

    private ArrayList<AppSubscription> subscriptions;

    public AppSubscriptionsResponse(Object jsonObject) {
        super(jsonObject);
    }

    public void setSubscriptions(ArrayList<AppSubscription> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public ArrayList<AppSubscription> getSubscriptions() {
        return subscriptions;
    }
}
