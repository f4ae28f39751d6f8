package com.lorvivel.command;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.sdk.object.BaseResponseData;

/**
 * Command for confirming the user's phone number via a confirmation code.
 */
public class PhoneConfirmationCommand extends LoginCommand {
	
	private PhoneConfirmationData phoneConfirmation;
	private String confirmationToken;

	/**
	 * The parent constructor also reads the phone extras, so the inherited phone identity is set
	 * as for a login.
	 */
	public PhoneConfirmationCommand(Context context, Intent intent) {
		super(context, intent);
		phoneConfirmation = new PhoneConfirmationData(intent.getStringExtra("com.lorvivel.android.EXTRA_REQUEST_CODE"), DeviceUtils.isWeaveApp(context));
		confirmationToken = intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_CONFIRMATION_TOKEN");
	}

	@Override
	public void executeOnline() {		
		ApiCall apiCall = new ApiCall(context, ApiConfig.baseUrl, 1, new LoginResultListener() {
			@Override
			public void onResultSuccess(BaseResponseData result, Object tag) {
				Logger.log(context, Logger.Level.INFO, Logger.Category.COMMAND, Logger.Type.CALLBACK, "PhoneConfirmationCommand", "executeOnline()", "SUCCESS");
				// The confirmation reply is handled like a login reply, so success sends the same
				// broadcasts.
				handleLoginResponse(result);
			}

			@Override
			public void onResultError(String errorMessage, Object tag) {
				Logger.log(context, Logger.Level.ERROR, Logger.Category.COMMAND, Logger.Type.CALLBACK, "PhoneConfirmationCommand", "executeOnline()", "FAILED: " + errorMessage);
				handleLoginError(errorMessage);
			}
		});
		// Unlike LoginCommand, the request is not posted through a Handler and runs on the calling
		// thread.
		new PhoneConfirmationRequest(apiCall, phoneConfirmation, confirmationToken).execute();
	}
}
