/*
 * Requests the device list from the server with a GET through ApiCall against PRIMARY_ENDPOINT and
 * reports the outcome to a DevicesRequestCallback. The network check runs first: an offline call
 * fails at once with code 3 and sends nothing, and a server error becomes code 2.
 */
package com.lorvivel.command;

import android.content.Context;

import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.resources.device.DevicesRequestCallback;
import com.lorvivel.resources.device.DevicesResponseData;
import com.lorvivel.sdk.object.BaseResponseData;

/**
 * The type Devices request executor.
 */
public class DevicesRequestExecutor {
    /**
     * Fetch devices.
     *
     * @param context the context
     */
    public void execute(final Context context,String endPoint, final DevicesRequestCallback callback) {
        /** Check network **/

        if (!DeviceUtils.isNetworkAvailable(context)) {
            // callback is used without a null check on every path, so it must be non-null.
            callback.onFailure(3);
        } else {
            new DevicesRequestBuilder(new ApiCall(context
                    , endPoint
                    , ApiConfig.PRIMARY_ENDPOINT
                    , com.android.volley.Request.Method.GET
                    , new LoginResultListener() {

                @Override
                public void onResultSuccess(BaseResponseData data, Object optionalkey) {
                    //success
                    Logger.logWithContext(context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "DevicesRequestExecutor", "executeDevicesRequest()", "SUCCESS");
                    // The response is cast to DevicesResponseData, so the listener relies on
                    // receiving that type for this request.
                    callback.onSuccess((DevicesResponseData) data);
                }

                @Override
                public void onResultError(String error, Object optionalkey) {
                    //error
                    Logger.logWithContext(context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "DevicesRequestExecutor", "executeDevicesRequest()", "FAILED: " + error);
                    // The error text is only logged; the callback sees just code 2.
                    callback.onFailure(2);
                }
            })).enqueue();
        }
    }
}
