/*
 * Reads the "data" object of a subscription response into an AppSubscription and reports it, with
 * no status check.
 */
package com.lorvivel.command;

import com.lorvivel.sdk.object.AppSubscription;
import com.lorvivel.standalonesdk.util.SDKUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionListener extends BaseListener {

    public SubscriptionListener(LoginResultListener resultListener, Object tag) {
        super(resultListener, tag);
    }

    @Override
    public void onResponse(Object o) {
        try {
            JSONObject json = new JSONObject(o.toString());
            // If "data" is absent, optJSONObject yields null and that null is what AppSubscription
            // receives.
            json = json.optJSONObject("data");
            notifySuccess(new AppSubscription(json));
        } catch (JSONException e) {
            e.printStackTrace();
            notifyError(SDKUtils.errorCodeToString(1));
        }
    }

}
