package com.lorvivel.command;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.object.LoginState;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.data.response.LoginResponse;
import com.lorvivel.sdk.object.BaseResponseData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Command for authenticating user credentials.
 */
public class LoginCommand extends ServiceCommand {

	private PhoneIdentity phoneIdentity;

	public LoginCommand(Context context, Intent intent) {
		super(context, intent);
		// A token takes priority; a phone number alone still builds an identity, and with neither
		// the identity stays null.
		if (!TextUtils.isEmpty(intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_IDENTIFYING_TOKEN"))) {
			phoneIdentity = new PhoneIdentity(intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_IDENTIFYING_TOKEN"), intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_NUMBER"));
		} else if (!TextUtils.isEmpty(intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_NUMBER"))) {
			phoneIdentity = new PhoneIdentity(intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_NUMBER"));
		}
	}

	public LoginCommand(Context context, JSONObject json) {
		super(context, json);
		phoneIdentity = PhoneIdentity.fromJson(json);
	}

	@Override
	public void executeOnline() {
		// Posts to the Looper of the calling thread; a Handler created on a thread without one
		// throws.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				ApiCall apiCall = new ApiCall(context, ApiConfig.baseUrl, 1, new LoginResultListener() {
					@Override
					public void onResultSuccess(BaseResponseData result, Object tag) {
						Logger.log(context, Logger.Level.INFO, Logger.Category.COMMAND, Logger.Type.CALLBACK, "LoginCommand", "executeOnline()", "SUCCESS");
						handleLoginResponse(result);
					}

					@Override
					public void onResultError(String errorMessage, Object tag) {
						Logger.log(context, Logger.Level.ERROR, Logger.Category.COMMAND, Logger.Type.CALLBACK, "LoginCommand", "executeOnline()", "FAILED: " + errorMessage);
						handleLoginError(errorMessage);							
					}
				});
				new LoginRequest(apiCall, phoneIdentity).execute();
			}
		});
	}
	
	protected void handleLoginResponse(BaseResponseData result) {
		LoginResponse response = (LoginResponse) result;
		if (response.loginState == LoginState.Normal) {
			String datatime = response.serverTime;
			SimpleDateFormat formatter = null;
            String parsme = null;
            // A trailing "Z" is cut and parsed with the pattern lacking its zone letter, so the
            // time is read explicitly in UTC.
            if (datatime.endsWith("Z")) {
                parsme = datatime.substring(0, datatime.length()-1);
                formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ".substring(0, "yyyy-MM-dd'T'HH:mm:ssZ".length() -1));
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            } else {
                parsme = datatime;
                // Without "Z" the string must carry a numeric offset such as "+0000"; otherwise
                // parsing fails and the server time is not saved.
                formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            }
            Date time = null;
            try {
                time = formatter.parse(parsme);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (time != null) {
                long millis = time.getTime();
                settings.setServerTime(millis);
                time.getTime();
            }
            // Tokens are stored even when the server time could not be parsed.
            settings.setAccessToken(response.accessToken);
            settings.setLorvivelId(response.lorvivelId);
			settings.setApplicationKey(response.applicationKey);
			settings.setAppName(response.appName);
			settings.setAppVersion(response.appVersion);
			Intent completeIntent = new Intent("com.lorvivel.android.ACTION_AUTHENTICATION_COMPLETE");
			completeIntent.putExtra(Consts.EXTRA_LOGIN_TYPE, "native");
			context.sendBroadcast(completeIntent);
		} else if (response.loginState == LoginState.IdentifyPhone){
			Intent identifyPhoneIntent = new Intent("com.lorvivel.android.ACTION_AUTHENTICATION_PHONE");
			identifyPhoneIntent.setPackage(context.getPackageName());
			identifyPhoneIntent.putExtra("com.lorvivel.android.EXTRA_PHONE_IDENTIFYING_TOKEN", response.identifyingToken);
			context.sendBroadcast(identifyPhoneIntent);
		} else if (response.loginState == LoginState.PhoneConfirmation) {
			Intent phoneConfirmationIntent = new Intent("com.lorvivel.android.ACTION_AUTHENTICATION_CONFIRMATION");
			phoneConfirmationIntent.setPackage(context.getPackageName());
			phoneConfirmationIntent.putExtra("com.lorvivel.android.EXTRA_PHONE_CONFIRMATION_TOKEN", response.phoneConfirmationToken);
			context.sendBroadcast(phoneConfirmationIntent);
		}
	}
	
	protected void handleLoginError(String errorMessage) {
		Intent failedIntent = new Intent("com.lorvivel.android.ACTION_AUTHENTICATION_FAILED");
		if (!TextUtils.isEmpty(errorMessage)) {
			failedIntent.putExtra("com.lorvivel.android.EXTRA_HUMAN_ERROR", errorMessage);
		}
		context.sendBroadcast(failedIntent);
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
	public void onStart() {}

	@Override
	public boolean needsLocation() {
		return true;
	}

	@Override
	protected void fillJson(JSONObject json) throws JSONException {
		// If neither extra was given the identity is null and no phone fields are written.
		if (phoneIdentity != null) {
			json.put("phone", phoneIdentity.getPhone());
			json.put("identifyingToken", phoneIdentity.getIdentifyingToken());
		}
	}


}
