package com.lorvivel.resources.authentication;

import com.lorvivel.android.authentication.BaseAuthenticateCallBack;

/**
 * Result of the anonymous registration request. The access token itself arrives later, reported
 * through {@link AnonymousAuthenticationStateListener}.
 */
public interface AnonymousAuthenticateCallBack extends BaseAuthenticateCallBack {

    /**
     * @param authenticateData the new user's lorvivel id
     */
    void onSuccess(AnonymousAuthenticateData authenticateData);

    /**
     * @param errorCode the failure code, see {@link com.lorvivel.standalonesdk.util.SDKUtils#errorCodeToString(int)}
     */
    void onFailure(int errorCode);
}
