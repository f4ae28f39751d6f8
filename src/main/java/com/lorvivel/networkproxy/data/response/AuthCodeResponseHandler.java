/*
 * Parses a raw auth-code reply with AuthCodeResponse.parse, then reports the parsed response as
 * success when its status code passes isSuccessStatus, otherwise a fixed "Unexpected error".
 */
package com.lorvivel.networkproxy.data.response;

import com.lorvivel.command.BaseListener;
import com.lorvivel.command.LoginResultListener;

public class AuthCodeResponseHandler extends BaseListener {

	public AuthCodeResponseHandler(LoginResultListener resultListener, Object extraData) {
		super(resultListener, extraData);
	}

	@Override
	public void onResponse(Object data) {
		AuthCodeResponse authResponse = AuthCodeResponse.parse(data);
		if (isSuccessStatus(authResponse.getStatusCode())) {
			notifySuccess(authResponse);
		} else {
			notifyError("Unexpected error");
		}
	}
}
