package com.lorvivel.android.authentication;

/**
 * Common type of the phone and anonymous authentication callbacks; both report a failure with an
 * error code.
 */
public interface BaseAuthenticateCallBack {

    void onFailure(int errorCode);
}
