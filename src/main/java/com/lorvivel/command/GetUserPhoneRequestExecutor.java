/*
 * Fetches the current user's phone with a GET through CurrentUserPhoneRequest on ApiCall and
 * reports it to UserPhoneCallbacks. An offline call fails at once with code 3 and sends nothing;
 * server errors become code 2, and their text is only logged.
 */
package com.lorvivel.command;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Request;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.resources.user.UserPhone;
import com.lorvivel.resources.user.UserPhoneCallbacks;
import com.lorvivel.sdk.object.BaseResponseData;

public class GetUserPhoneRequestExecutor {
    private Context context;

    public GetUserPhoneRequestExecutor(Context context) {
        this.context = context;
    }

    /**
     * callbacks is called without a null check on every path, so it must be non-null; endPoint
     * goes to ApiCall against PRIMARY_ENDPOINT.
     */
    public void getUserPhone(final String endPoint, final UserPhoneCallbacks callbacks) {
        //* Check network
        if (!DeviceUtils.isNetworkAvailable(context)) {
            callbacks.onFailure(new Bundle(), 3);
        } else {
            new CurrentUserPhoneRequest(new ApiCall(context
                    , endPoint
                    , ApiConfig.PRIMARY_ENDPOINT
                    , Request.Method.GET
                    , new LoginResultListener() {

                @Override
                public void onResultSuccess(BaseResponseData data, Object optionalkey) {
                    //success
                    Logger.logWithContext(context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "GetUserPhoneRequestExecutor", "getUserPhone()", "SUCCESS");
                    // The response is cast to UserPhone, so the listener relies on receiving that
                    // type for this request.
                    callbacks.onSuccess((UserPhone) data);
                }

                @Override
                public void onResultError(String error, Object optionalkey) {
                    //error
                    Logger.logWithContext(context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "GetUserPhoneRequestExecutor", "getUserPhone()", "FAILED: " + error);
                    // Failure carries an empty Bundle and only the code.
                    callbacks.onFailure(new Bundle(), 2);
                }
            })).enqueue();
        }
    }
}
