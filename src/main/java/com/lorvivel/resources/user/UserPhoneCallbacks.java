package com.lorvivel.resources.user;

import android.os.Bundle;

/**
 * Result of the user phone request.
 */
public interface UserPhoneCallbacks {

    /**
     * @param userPhone the phone of the user linked to the app
     */
    void onSuccess(UserPhone userPhone);

    /**
     * @param data      extra data
     * @param errorCode the failure code, see {@link com.lorvivel.standalonesdk.util.SDKUtils#errorCodeToString(int)}
     */
    void onFailure(Bundle data, int errorCode);
}
