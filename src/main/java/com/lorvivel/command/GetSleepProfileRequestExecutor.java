/*
 * Fetches a sleep profile for a date range. An online call first triggers DataSyncUtils'
 * sync-if-necessary, then sends a GET through SleepRequest with both bounds formatted as
 * yyyy-MM-dd strings. SleepProfileData, or an error code, goes to SleepProfileCallbacks.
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
import com.lorvivel.resources.insights.SleepProfileCallbacks;
import com.lorvivel.resources.insights.SleepProfileData;
import com.lorvivel.sdk.object.BaseResponseData;

public class GetSleepProfileRequestExecutor {
    private Context context;

    public GetSleepProfileRequestExecutor(Context context) {
        this.context = context;
    }

    /**
     * startDate and endDate are formatted separately by TimeUtils.formatTime and passed on in the
     * order given; nothing here checks that startDate comes before endDate.
     */
    public void getSleepProfile(final String endPoint, long startDate, long endDate, final SleepProfileCallbacks callbacks) {
        if (!DeviceUtils.isNetworkAvailable(context)) {
            // Offline fails at once with code 3 and skips the sync; callbacks must be non-null on
            // this path.
            callbacks.onFailure(new Bundle(), 3);
        } else {
            /**Sync with server if necessary**/
            DataSyncUtils.syncWithServerIfNecessary(context, true, false, Consts.SyncSource.ApiServices);
            /**Send request**/
            new SleepRequest(new ApiCall(context
                    , endPoint
                    , ApiConfig.PRIMARY_ENDPOINT
                    , Request.Method.GET
                    , new LoginResultListener() {

                @Override
                public void onResultSuccess(BaseResponseData data, Object optionalkey) {
                    //success
                    Logger.logWithContext(context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "GetSleepProfileRequestExecutor", "getSleepProfile()", "SUCCESS");
                    // When callbacks is null, the success is only logged.
                    if (callbacks != null)
                        callbacks.onSuccess((SleepProfileData) data);
                }

                @Override
                public void onResultError(String error, Object optionalkey) {
                    //error
                    Logger.logWithContext(context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "GetSleepProfileRequestExecutor", "getSleepProfile()", "FAILED: " + error);
                    // Every server error reaches callbacks as code 2; the error text stays in the
                    // log.
                    if (callbacks != null)
                        callbacks.onFailure(new Bundle(), 2);
                }
            }), TimeUtils.formatTime(startDate, "yyyy-MM-dd"), TimeUtils.formatTime(endDate, "yyyy-MM-dd")).enqueue();
        }
    }
}
