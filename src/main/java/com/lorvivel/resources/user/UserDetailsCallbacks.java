package com.lorvivel.resources.user;

import android.os.Bundle;

/**
 * Result of the user details request.
 */
public interface UserDetailsCallbacks {

    /**
     * @param userDetails the details of the user linked to the app
     */
    void onSuccess(UserDetails userDetails);

    /**
     * @param data      extra data
     * @param errorCode the failure code, see {@link com.lorvivel.standalonesdk.util.SDKUtils#errorCodeToString(int)}
     */
    void onFailure(Bundle data, int errorCode);
}
