/*
 * Fetches situation data for a TimestampFlag. When the device is online, it triggers a
 * sync-if-necessary through DataSyncUtils, then sends a GET through SituationsRequest built on
 * ApiCall. SituationData, or an error code, is reported to SituationCallbacks.
 */
package com.lorvivel.command;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Request;
import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.DataSyncUtils;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.resources.situation.SituationCallbacks;
import com.lorvivel.resources.situation.SituationData;
import com.lorvivel.sdk.object.BaseResponseData;

public class GetSituationRequestExecutor {

    private Context context;

    public GetSituationRequestExecutor(Context context) {
        this.context = context;
    }

    /**
     * timestamp is handed unchanged to SituationsRequest; endPoint goes to ApiCall against
     * PRIMARY_ENDPOINT.
     */
    public void getSituation(final TimestampFlag timestamp, final String endPoint, final SituationCallbacks callbacks) {

        if (!DeviceUtils.isNetworkAvailable(context)) {
            // Offline gives code 3 with an empty Bundle, with no sync and no request; callbacks is
            // not null-checked on this path.
            callbacks.onFailure(new Bundle(), 3);
        } else {
            /**Sync with server if necessary**/
            DataSyncUtils.syncWithServerIfNecessary(context, true, false, Consts.SyncSource.ApiServices);

            /**Send request**/
            new SituationsRequest(new ApiCall(context
                    , endPoint
                    , ApiConfig.PRIMARY_ENDPOINT
                    , Request.Method.GET
                    , new LoginResultListener() {

                @Override
                public void onResultSuccess(BaseResponseData data, Object optionalkey) {
                    //success
                    Logger.logWithContext(context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "GetSituationRequestExecutor", "getSituation()", "SUCCESS");
                    // When callbacks is null, the success is only logged.
                    if (callbacks != null)
                        callbacks.onSuccess((SituationData) data);
                }

                @Override
                public void onResultError(String error, Object optionalkey) {
                    //error
                    Logger.logWithContext(context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "GetSituationRequestExecutor", "getSituation()", "FAILED: " + error);
                    // Every server error becomes code 2; the error text is only logged.
                    if (callbacks != null)
                        callbacks.onFailure(new Bundle(), 2);
                }
            }), timestamp).enqueue();
        }
    }
}
