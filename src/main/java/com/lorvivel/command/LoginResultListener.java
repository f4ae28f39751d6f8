/*
 * Callback pair that receives a call's result or error text together with its tag.
 */
package com.lorvivel.command;

import com.lorvivel.sdk.object.BaseResponseData;

public interface LoginResultListener {
    void onResultSuccess(BaseResponseData data, Object tag);
    void onResultError(String error, Object tag);
}
