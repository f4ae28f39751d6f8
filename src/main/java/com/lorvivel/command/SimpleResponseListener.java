package com.lorvivel.command;

import com.lorvivel.networkproxy.data.response.LoginResponse;

public class SimpleResponseListener extends BaseListener {

    public SimpleResponseListener(LoginResultListener resultListener, Object tag) {
        super(resultListener, tag);
    }

    @Override
    public void onResponse(Object o) {
        LoginResponse result = LoginResponse.parse(o);
        // Only success is reported; this listener never calls notifyError.
        if (isSuccessStatus(result.getStatusCode())) {
            notifySuccess(result);
        }
    }

}
