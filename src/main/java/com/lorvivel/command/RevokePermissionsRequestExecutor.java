/*
 * Revokes permissions on the server with a DELETE request and reports only success or failure to a
 * ResultCallback.
 */
package com.lorvivel.command;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.sdk.object.BaseResponseData;

public class RevokePermissionsRequestExecutor {

    private Context context;

    public RevokePermissionsRequestExecutor(Context context) {
        this.context = context;
    }

    /**
     * Sends DELETE against ApiConfig.apiBaseUrl, with no
     * network check first. callback gets only true or false; the error text goes to the logs.
     */
    public void revokePermissions(String endPoint, final ResultCallback callback){
        // Built on AccessTokenRequest, with apiBaseUrl as the base rather than the
        // PRIMARY_ENDPOINT the other executors use; endPoint goes to ApiCall unchanged.
        new AccessTokenRequest(new ApiCall(this.context
                , endPoint
                , ApiConfig.apiBaseUrl
                , Request.Method.DELETE
                , new LoginResultListener() {

            @Override
            public void onResultSuccess(BaseResponseData data, Object optionalkey) {
                // Here this is the anonymous listener, so the Log tag comes from its class name,
                // not from RevokePermissionsRequestExecutor.
                Log.i(this.getClass().getSimpleName(), "Successfully revoked permissions");
                Logger.logWithContext(context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "RevokePermissionsRequestExecutor", "revokePermissions()", "SUCCESS");
                // callback is called on both outcomes without a null check, so it must be
                // non-null.
                callback.onResult(true);
            }

            @Override
            public void onResultError(String error, Object optionalkey) {
                Log.e(this.getClass().getSimpleName(), "There was an error revoking permissions");
                Logger.logWithContext(context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "RevokePermissionsRequestExecutor", "revokePermissions()", "FAILED: " + error);
                callback.onResult(false);
            }
        })).enqueue();
    }
}
