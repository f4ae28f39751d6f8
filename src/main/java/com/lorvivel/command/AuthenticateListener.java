/*
 * Converts the authenticate response into an ApiResponse and reports success, a parse error, or
 * the server's failure code.
 */
package com.lorvivel.command;

import com.lorvivel.networkproxy.data.response.ApiResponse;
import com.lorvivel.standalonesdk.util.SDKUtils;

public class AuthenticateListener extends BaseListener {

    public AuthenticateListener(LoginResultListener resultListener, Object tag) {
        super(resultListener, tag);
    }

    @Override
    public void onResponse(Object o) {
        ApiResponse result = ApiResponse.parse(o);
        if (result == null) {
            notifyError(String.format(SDKUtils.errorCodeToString(12), ApiResponse.class.getName()));
        } else if ("failure".equalsIgnoreCase(result.status)) {
            // Takes the first entry of errors and passes its code both as the message and as the
            // tag, replacing the tag given at construction.
            notifyErrorWithTag(result.errors.get(0).getCode(), result.errors.get(0).getCode());
        } else {
            notifySuccess(result);
        }
    }

}
