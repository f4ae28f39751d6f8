/*
 * Fetches the current user's details with a GET through CurrentUserRequest on ApiCall and reports
 * them to UserDetailsCallbacks. An offline call fails at once with code 3 and sends nothing;
 * server errors become code 2, and their text is only logged.
 */
package com.lorvivel.command;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Request;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.resources.user.UserDetails;
import com.lorvivel.resources.user.UserDetailsCallbacks;
import com.lorvivel.sdk.object.BaseResponseData;

public class GetUserDetailsRequestExecutor {
    private Context context;

    public GetUserDetailsRequestExecutor(Context context) {
        this.context = context;
    }

    /**
     * callbacks is called without a null check on every path, so it must be non-null; endPoint
     * goes to ApiCall against PRIMARY_ENDPOINT.
     */
    public void getUserDetails(final String endPoint, final UserDetailsCallbacks callbacks) {
          /** Check network **/
        if (!DeviceUtils.isNetworkAvailable(context)) {
            callbacks.onFailure(new Bundle(), 3);
        } else {
            new CurrentUserRequest(new ApiCall(context
                    , endPoint
                    , ApiConfig.PRIMARY_ENDPOINT
                    , Request.Method.GET
                    , new LoginResultListener() {

                @Override
                public void onResultSuccess(BaseResponseData data, Object optionalkey) {
                    //success
                    Logger.logWithContext(context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "GetUserDetailsRequestExecutor", "getUserDetails()", "SUCCESS");
                    // The response is cast to UserDetails, so the listener relies on receiving
                    // that type for this request.
                    callbacks.onSuccess((UserDetails) data);
                }

                @Override
                public void onResultError(String error, Object optionalkey) {
                    //error
                    Logger.logWithContext(context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "GetUserDetailsRequestExecutor", "getUserDetails()", "FAILED: " + error);
                    // Failure carries an empty Bundle and only the code.
                    callbacks.onFailure(new Bundle(), 2);
                }
            })).enqueue();
        }
    }
}
