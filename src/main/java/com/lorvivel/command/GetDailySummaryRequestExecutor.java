/*
 * Fetches the summary for one day. When the device is online, it first asks DataSyncUtils to sync
 * with the server if needed, then sends a GET through DailySummaryRequestBuilder with the day
 * formatted as yyyy-MM-dd. The result, or an error code, goes to DailySummaryCallbacks.
 */
package com.lorvivel.command;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Request;
import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.DataSyncUtils;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.TimeUtils;
import com.lorvivel.resources.insights.DailySummaryCallbacks;
import com.lorvivel.resources.insights.DailySummaryData;
import com.lorvivel.sdk.object.BaseResponseData;

public class GetDailySummaryRequestExecutor {

    /**
     * Used for the network check, the sync, the ApiCall and logging.
     */
    private Context context;

    public GetDailySummaryRequestExecutor(Context context){
        this.context = context;
    }

    /**
     * date is turned into a yyyy-MM-dd string by TimeUtils.formatTime before it reaches the
     * request builder. The sync call runs before the request is built; whether it actually syncs
     * is decided inside DataSyncUtils.
     */
    public void getDailySummary(final String endPoint, long date, final DailySummaryCallbacks callbacks){
        if(!DeviceUtils.isNetworkAvailable(context)){
            // Offline fails with code 3 and skips both the sync and the request; unlike the
            // listener, this path has no null check on callbacks.
            callbacks.onFailure(new Bundle(), 3);
        }else {
            /**Sync with server if necessary**/
            DataSyncUtils.syncWithServerIfNecessary(context,true,false,Consts.SyncSource.ApiServices);

            /**Send request**/
            new DailySummaryRequestBuilder(new ApiCall(context
                    , endPoint
                    , ApiConfig.PRIMARY_ENDPOINT
                    , Request.Method.GET
                    , new LoginResultListener() {

                @Override
                public void onResultSuccess(BaseResponseData data, Object optionalkey) {
                    //success
                    Logger.logWithContext(context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "GetDailySummaryRequestExecutor", "getDailySummary()", "SUCCESS");
                    // When callbacks is null, the success is only logged.
                    if (callbacks != null)
                        callbacks.onSuccess((DailySummaryData) data);
                }

                @Override
                public void onResultError(String error, Object optionalkey) {
                    //error
                    Logger.logWithContext(context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "GetDailySummaryRequestExecutor", "getDailySummary()", "FAILED: " + error);
                    // Every server error reaches callbacks as code 2 with an empty Bundle; the
                    // error text stays in the log.
                    if (callbacks != null)
                        callbacks.onFailure(new Bundle(), 2);
                }
            }), TimeUtils.formatTime(date, "yyyy-MM-dd")).enqueue();
        }
    }
}
