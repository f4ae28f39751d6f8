/*
 * Signs a new user up by sending a phone number, a name and the current device node to the server.
 * The result goes through LoginCommand's response and error handling. The body comes from Intent
 * extras or from a JSONObject, and fillJson adds phone, name and phoneNode to LoginCommand's
 * fields. The request is built and enqueued inside a Runnable posted to a Handler, so it starts
 * after executeOnline has returned.
 */
package com.lorvivel.command;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpCommand extends LoginCommand {
	
	private PhoneNodeBody signUpData;
	
	public SignUpCommand(Context context, Intent intent) {
		super(context, intent);
		final String phoneNumber = intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_NUMBER");
		final String name = intent.getStringExtra("com.lorvivel.android.EXTRA_NAME");
		signUpData = new PhoneNodeBody(phoneNumber, name);
		
		// The device node always comes from DeviceUtils at construction time and is never read
		// from the extras.
		signUpData.setNode(DeviceUtils.createDeviceNode(this.context));
	}

	public SignUpCommand(Context context, JSONObject json) {
		super(context, json);
		signUpData = PhoneNodeBody.fromJson(json);
		// Any node parsed by PhoneNodeBody.fromJson is replaced with a freshly created one, so a
		// rebuilt command carries the current device node.
		signUpData.setNode(DeviceUtils.createDeviceNode(this.context));
	}

	@Override
	public void executeOnline() {
		
		// new Handler() binds to the Looper of the thread that calls executeOnline, so that thread
		// must have one. The request is created only when that Looper runs the posted Runnable.
		Handler handler = new Handler();
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				UserCreateRequest signUpRequest = new UserCreateRequest(new ApiCall(SignUpCommand.this.context, ApiConfig.apiBaseUrl, 1,
						new LoginResultListener() {

							@Override
							public void onResultSuccess(BaseResponseData result, Object extradata) {
								Logger.log(SignUpCommand.this.context, Logger.Level.INFO, 
										Logger.Category.COMMAND, Logger.Type.CALLBACK, 
										"SignUpCommand", "executeOnline()", "SUCCESS");
								// Success and failure both go to LoginCommand's handlers, so
								// sign-up finishes the same way as a login.
								handleLoginResponse(result);

							}

							@Override
							public void onResultError(final String errorMessage, Object extradata) {
								Logger.log(SignUpCommand.this.context, Logger.Level.ERROR, 
										Logger.Category.COMMAND, Logger.Type.CALLBACK, 
										"SignUpCommand", "executeOnline()", "FAILED: "+errorMessage);
								
								handleLoginError(errorMessage);
							}
						}), signUpData);

				signUpRequest.enqueue();
			}
		});
	}

	@Override
	public boolean requiresNetwork() {
		return true;
	}

	@Override
	public boolean isRepeatable() {
		return false;
	}

	@Override
	public void onStart() {
		
	}
	
	@Override
	public boolean needsLocation() {
		return true;
	}
	
	@Override
	protected void fillJson(JSONObject json) throws JSONException {
		super.fillJson(json);
		// A null or empty phone or name is left out of the JSON rather than written as a blank
		// value; phoneNode is always put.
		if(!TextUtils.isEmpty(signUpData.getPhone())){
			json.put("phone", signUpData.getPhone());
		}
		if(!TextUtils.isEmpty(signUpData.getName())){
			json.put("name", signUpData.getName());
		}
		json.put("phoneNode", signUpData.getNode());
	}
}
