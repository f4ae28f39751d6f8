package com.lorvivel.resources.insights;

import android.os.Bundle;

/**
 * Result of the sleep profile request.
 */
public interface SleepProfileCallbacks {

    /**
     * @param sleepProfileData the sleep profile of the requested range
     */
    void onSuccess(SleepProfileData sleepProfileData);

    /**
     * @param data      extra data
     * @param errorCode the failure code, see {@link com.lorvivel.standalonesdk.util.SDKUtils#errorCodeToString(int)}
     */
    void onFailure(Bundle data, int errorCode);
}
