/*
 * Parses a subscription list response into AppSubscription objects stamped with the app id given
 * at construction. It attaches them to an AppSubscriptionsResponse built from the raw response and
 * reports that as success.
 */
package com.lorvivel.command;

import com.lorvivel.networkproxy.data.response.AppSubscriptionsResponse;
import com.lorvivel.sdk.object.AppSubscription;
import com.lorvivel.standalonesdk.util.SDKUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSubscriptionsListener extends BaseListener {

    private String appId;

    public AppSubscriptionsListener(LoginResultListener resultListener, Object tag, String appId) {
        super(resultListener, tag);
        this.appId = appId;
    }

    @Override
    public void onResponse(Object o) {
        try {
            // Re-parses the string form, so this works whatever object Volley hands over.
            JSONObject json = new JSONObject(o.toString());
            JSONArray items = json.optJSONArray("items");
            ArrayList<AppSubscription> subscriptions = new ArrayList<>();
            // A response without "items" still succeeds, with an empty list.
            if(items != null){
                for(int i = 0; i< items.length(); i++){
                    subscriptions.add(new AppSubscription(appId, items.optJSONObject(i)));
                }
            }
            AppSubscriptionsResponse response = new AppSubscriptionsResponse(o);
            response.setSubscriptions(subscriptions);
            notifySuccess(response);
        } catch (JSONException e) {
            e.printStackTrace();
            notifyError(SDKUtils.errorCodeToString(1));
        }
    }

}
