/*
 * Turns a raw server reply, read through its toString form as JSON, into status fields, token data
 * and an error list, each nested block handled by its own parser. Every parser catches its own
 * JSONException and returns its partly filled object, so a bad nested block leaves only its own
 * fields unset.
 */
package com.lorvivel.networkproxy.data.response;

import com.lorvivel.command.RequestBody;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.sdk.object.Permission;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse extends BaseResponseData {

	public String status;
	public long timestamp;
	public TokenData tokenData;
	protected int statusCode;
	public ArrayList<ApiError> errors;

	public ApiResponse(Object object) {
		super(object);
	}

	public static ApiResponse parse(Object object) {
		ApiResponse apiResponse = new ApiResponse(object);
		if (object != null) {
			try {
				JSONObject json = new JSONObject(object.toString());
				// Absent keys give -1, "" and 0; a null object skips all of this, leaving
				// statusCode 0, status null and errors null.
				apiResponse.statusCode = json.has("status_code") ? json.getInt("status_code") : -1;
				apiResponse.status = json.has("status") ? json.getString("status") : "";
				apiResponse.timestamp = json.has("timestamp") ? json.getLong("timestamp") : 0L;
				apiResponse.tokenData = TokenData.parse(json);

				JSONArray errors = null;
				// Created before the loop so a reply without "errors" yields an empty list; it
				// stays null only if parsing failed above, such as a non-numeric "status_code".
				apiResponse.errors = new ArrayList<ApiError>();
				if (json.has("errors")) errors = json.getJSONArray("errors");
				if (errors != null && errors.length() > 0) {
					for (int i = 0; i < errors.length(); i++) {
						JSONObject obj = errors.getJSONObject(i);
						ApiError err = ApiError.parse(obj);
						apiResponse.errors.add(err);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return apiResponse;
	}

	public static class ApiError {
		private String code;
		public ArrayList<Permission> missingPermissions;

		public String getCode() {
			return code;
		}

		/**
		 * Absent "code" gives ""; a null obj leaves code and missingPermissions null, as does an
		 * error before the list is created, such as a non-array "missingPermissions".
		 */
		public static ApiError parse(JSONObject obj) {
			ApiError err = new ApiError();

			if (obj != null) {
				try {
					err.code = obj.has("code") ? obj.getString("code") : "";

					JSONArray missingPermissions = null;
					if (obj.has("missingPermissions")) missingPermissions = obj.getJSONArray("missingPermissions");

					err.missingPermissions = new ArrayList<Permission>();
					if (missingPermissions != null && missingPermissions.length() > 0) {
						for (int x = 0; x < missingPermissions.length(); x++) {
							JSONObject mp = missingPermissions.getJSONObject(x);
							err.missingPermissions.add(Permission.fromJson(mp));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return err;
		}

	}

	public static class TokenData extends RequestBody {
		private String token;
		private String sdkToken;
		private ArrayList<Permission> permissions;

		public String getToken() {
			return token;
		}

		public String getSdkToken() {
			return sdkToken;
		}

		@Override
		public JSONObject toJson() {
			return null;
		}

		public static TokenData parse(Object object) {
			TokenData tokenData = new TokenData();
			if (object != null) {
				try {
					JSONObject rawData = new JSONObject(object.toString());
					// A missing "data" stops here with token, sdkToken and permissions null; a
					// missing "permissions" leaves token and sdkToken set and an empty list.
					JSONObject json = rawData.getJSONObject("data");
					tokenData.token = json.has("token") ? json.getString("token") : "";
					tokenData.sdkToken = json.optString("sdkToken");
					tokenData.permissions = new ArrayList<Permission>();

					JSONArray perms = json.getJSONArray("permissions");
					for (int i=0; i<perms.length(); i++) {
						JSONObject perm = perms.getJSONObject(i);
						Permission permission = Permission.fromJson(perm);
						tokenData.permissions.add(permission);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return tokenData;
		}
	}
}
