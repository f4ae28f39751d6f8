/*
 * Parses a response into LoginResponse and reports it when its status is 200, 201 or 204,
 * otherwise the generic error string for code 1.
 */
package com.lorvivel.command;

import com.lorvivel.networkproxy.data.response.LoginResponse;
import com.lorvivel.standalonesdk.util.SDKUtils;

public class SimpleResponseListener extends BaseListener {

    public SimpleResponseListener(LoginResultListener resultListener, Object tag) {
        super(resultListener, tag);
    }

    @Override
    public void onResponse(Object o) {
        LoginResponse result = LoginResponse.parse(o);
        if (isSuccessStatus(result.getStatusCode())) {
            notifySuccess(result);
        } else {
            notifyError(SDKUtils.errorCodeToString(1));
        }
    }

}
