package com.lorvivel.networkproxy.data.response;

import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthTokenResponse extends BaseResponseData {

	public String token;
	public String sdkToken;
	public String phoneConfirmationToken;
	public String lorvivelId;

	public AuthTokenResponse(Object object) {
		super(object);
	}

	/**
	 * Fields are filled only when "data" is an object, and lorvivelId only when "user" inside it is
	 * an object. Otherwise they stay null. Absent keys inside give "".
	 */
	public static AuthTokenResponse parse(Object object) {
		AuthTokenResponse apiResponse = new AuthTokenResponse(object);
		if (object != null) {
			try {
				JSONObject json = new JSONObject(object.toString());
				if (json.has("data")) {
					JSONObject data = json.optJSONObject("data");
					if (data != null) {
						apiResponse.token = data.optString("token");
						apiResponse.sdkToken = data.optString("sdkToken");
						apiResponse.phoneConfirmationToken = data.optString("phoneConfirmationToken");
						if (data.has("user")) {
							JSONObject user = data.optJSONObject("user");
							if (user != null) {
								apiResponse.lorvivelId = user.optString("lorvivelId");
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return apiResponse;
	}


}
