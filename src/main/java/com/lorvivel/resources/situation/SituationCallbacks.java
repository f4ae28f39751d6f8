package com.lorvivel.resources.situation;

import android.os.Bundle;

/**
 * Result of the user situation request.
 */
public interface SituationCallbacks {

    /**
     * @param situationData the situation at the requested time
     */
    void onSuccess(SituationData situationData);

    /**
     * @param data      extra data
     * @param errorCode the failure code, see {@link com.lorvivel.standalonesdk.util.SDKUtils#errorCodeToString(int)}
     */
    void onFailure(Bundle data, int errorCode);
}
