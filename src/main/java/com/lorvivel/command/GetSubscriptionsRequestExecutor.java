/*
 * Fetches subscription lists and reports them to GetSubscriptionsRequestCallbacks.
 * getSubscriptions looks them up by a string the caller supplies, and getOwnSubscriptions by the
 * access token stored in Preferences; both send a GET through SubscriptionListRequest on ApiCall.
 * Each entry point stores its callback in a field first, so notifyError and notifySuccess, which
 * handle every outcome, answer the latest caller. Failures use code 3 when offline, 7 for an empty
 * input or token, and 2 for server errors.
 */
package com.lorvivel.command;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.volley.Request;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.data.response.AppSubscriptionsResponse;
import com.lorvivel.sdk.callbacks.GetSubscriptionsRequestCallbacks;
import com.lorvivel.sdk.object.BaseResponseData;

public class GetSubscriptionsRequestExecutor {

    private Context context;
    /**
     * Overwritten by each call before any check, so even the early failures reach that call's
     * callback.
     */
    private GetSubscriptionsRequestCallbacks callbacks;

    public GetSubscriptionsRequestExecutor(Context context) {
        this.context = context;
    }

    /**
     * Checks run in order, network first and then param, so an offline call with an empty param
     * reports 3, not 7. ApiCall gets a null endPoint here, unlike in getOwnSubscriptions.
     */
    public void getSubscriptions(final GetSubscriptionsRequestCallbacks callback, String param) {
        this.callbacks = callback;
        if (!DeviceUtils.isNetworkAvailable(context)) {
            notifyError(3);
        } else if (TextUtils.isEmpty(param)) {
            //The input String is null/empty
            notifyError(7);
        } else {
            new SubscriptionListRequest(new ApiCall(context
                    , null
                    , ApiConfig.PRIMARY_ENDPOINT
                    , Request.Method.GET
                    , new LoginResultListener() {

                // The response is cast to AppSubscriptionsResponse; notifySuccess passes on only
                // its getSubscriptions() list.
                @Override
                public void onResultSuccess(BaseResponseData data, Object optionalkey) {
                    //success
                    notifySuccess((AppSubscriptionsResponse) data);
                }

                @Override
                public void onResultError(String error, Object optionalkey) {
                    //error
                    notifyError(2);
                }
            }), param).enqueue();
        }
    }
    /**
     * The access token is read before the network check and becomes the request parameter;
     * endPoint goes to ApiCall.
     */
    public void getOwnSubscriptions(final GetSubscriptionsRequestCallbacks callback, String endPoint) {
        this.callbacks = callback;
        String accessToken = Preferences.getInstance(context).getAccessToken();
        if(!DeviceUtils.isNetworkAvailable(context)) {
            notifyError(3);
        } else if(TextUtils.isEmpty(accessToken)) {
            // TextUtils.isEmpty treats a null token and an empty one alike, and both give code 7.
            notifyError(7);
        } else {
            new SubscriptionListRequest(new ApiCall(context
                    , endPoint
                    , ApiConfig.PRIMARY_ENDPOINT
                    , Request.Method.GET
                    , new LoginResultListener() {

                @Override
                public void onResultSuccess(BaseResponseData data, Object optionalkey) {
                    //success
                    notifySuccess((AppSubscriptionsResponse) data);
                }

                @Override
                public void onResultError(String error, Object optionalkey) {
                    //error
                    notifyError(2);
                }
            }), accessToken).enqueue();
        }
    }

    /**
     * Logs, then forwards the code with an empty Bundle; a null callbacks is skipped, and a
     * RemoteException is printed and swallowed.
     */
    protected void notifyError(int error) {
        Logger.logWithContext(context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "GetSubscriptionsRequestExecutor", "notifyError()", "FAILED: ServerError: " + error);
        try {
            if (callbacks != null) {
                callbacks.onFailure(new Bundle(), error);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unwraps the response to its subscription list before calling onSuccess; a RemoteException is
     * printed and swallowed.
     */
    protected void notifySuccess(AppSubscriptionsResponse result) {
        Logger.logWithContext(context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "GetSubscriptionsRequestExecutor", "notifySuccess()", "SUCCESS");
        try {
            if (callbacks != null) {
                callbacks.onSuccess(result.getSubscriptions());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
