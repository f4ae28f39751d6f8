package com.lorvivel.resources.insights;

import android.os.Bundle;

/**
 * Result of the daily summary request.
 */
public interface DailySummaryCallbacks {

    /**
     * @param dailySummaryData the summary of the requested day
     */
    void onSuccess(DailySummaryData dailySummaryData);

    /**
     * @param data      extra data
     * @param errorCode the failure code, see {@link com.lorvivel.standalonesdk.util.SDKUtils#errorCodeToString(int)}
     */
    void onFailure(Bundle data, int errorCode);
}
