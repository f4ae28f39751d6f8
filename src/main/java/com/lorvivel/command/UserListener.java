/*
 * Parses a user response into AuthTokenResponse and reports it when the status is 200, 201 or 204,
 * otherwise a fixed error text.
 */
package com.lorvivel.command;

import com.lorvivel.networkproxy.data.response.AuthTokenResponse;

public class UserListener extends BaseListener {

    public UserListener(LoginResultListener resultListener, Object tag) {
        super(resultListener, tag);
    }

    @Override
    public void onResponse(Object o) {
        AuthTokenResponse response = AuthTokenResponse.parse(o);

        if (isSuccessStatus(response.getStatusCode())) {
            notifySuccess(response);
        } else {
            notifyError("Unexpected error");
        }
    }

}
