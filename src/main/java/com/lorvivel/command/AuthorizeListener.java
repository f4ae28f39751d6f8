/*
 * Converts the authorize response into an ApiResponse and reports success, a parse error, or the
 * first error code from the server.
 */
package com.lorvivel.command;

import com.lorvivel.networkproxy.data.response.ApiResponse;
import com.lorvivel.standalonesdk.util.SDKUtils;

public class AuthorizeListener extends BaseListener {

    public AuthorizeListener(LoginResultListener resultListener, Object tag) {
        super(resultListener, tag);
    }

    @Override
    public void onResponse(Object o) {
        ApiResponse result = ApiResponse.parse(o.toString());
        if (result == null) {
            notifyError(String.format(SDKUtils.errorCodeToString(12), ApiResponse.class.getName()));
        } else if ("failure".equalsIgnoreCase(result.status)) {
            // Unlike the authenticate path, the tag from construction is kept.
            notifyError(result.errors.get(0).getCode());
        } else {
            notifySuccess(result);
        }
    }

}
