package com.lorvivel.networkproxy.data.response;

import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONObject;

public class AuthCodeResponse extends BaseResponseData {
	private String code;
	private String userLorvivelId;

	public AuthCodeResponse(Object object) {
		super(object);
	}

	/**
	 * "data", "code" and "user" are required. Because code is read before user, a missing "user"
	 * leaves code set and userLorvivelId null. Every exception is caught.
	 */
	public static AuthCodeResponse parse(Object object) {
		AuthCodeResponse tokenResponse = new AuthCodeResponse(object);
		if (object != null) {
			try {
				JSONObject json = new JSONObject(object.toString()).getJSONObject("data");
				tokenResponse.code = json.getString("code");
				JSONObject user = json.getJSONObject("user");
				tokenResponse.userLorvivelId = user.optString("lorvivelId");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return tokenResponse;
	}

	public String getCode() {
		return code;
	}

	public String getUserLorvivelId() {
		return userLorvivelId;
	}
}
