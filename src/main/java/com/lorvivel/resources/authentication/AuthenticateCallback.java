package com.lorvivel.resources.authentication;

import com.lorvivel.android.authentication.BaseAuthenticateCallBack;

/**
 * Result of the authentication screens.
 */
public interface AuthenticateCallback extends BaseAuthenticateCallBack {

    /**
     * @param authenticateData the user's access token, lorvivel id and permissions
     */
    void onSuccess(AuthenticateData authenticateData);

    /**
     * @param errorCode the failure code, see {@link com.lorvivel.standalonesdk.util.SDKUtils#errorCodeToString(int)}
     */
    void onFailure(int errorCode);
}
