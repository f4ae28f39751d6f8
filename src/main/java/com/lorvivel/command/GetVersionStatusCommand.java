package com.lorvivel.command;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server whether this app version is still supported and stores the minimum version it
 * reports.
 */
public class GetVersionStatusCommand extends ServiceCommand {
	
	public GetVersionStatusCommand(Context context, Intent intent) {
		super(context, intent);
	}
	
	public GetVersionStatusCommand(Context context, JSONObject json) {
		super(context, json);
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
	public void executeOnline() {
		String url = ApiConfig.baseUrl + "api/validate?version=number&platform=android";
		final int appVersion = DeviceUtils.getAppVersionCode(context);
		// Replaces the "number" placeholder in the query with the app's version code.
		url = url.replace("number", String.valueOf(appVersion));
		JsonRequest jsonRequest = new JsonRequest(settings, Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject object) {
				Logger.log(context, Logger.Level.INFO, Logger.Category.COMMAND, Logger.Type.CALLBACK, "GetVersionStatusCommand", "executeOnline()", "SUCCESS");
				try {
					String status = object.getString("status");
					if (status.equalsIgnoreCase("failure")) {
						JSONArray errors = object.getJSONArray("errors");
						// Only the first error entry is read; -1 means it had no minimumVersion,
						// and the stored value is left unchanged.
						int newMinimumVersion = errors.getJSONObject(0).optInt("minimumVersion", -1);
						if (newMinimumVersion != -1) {
							settings.setMinimumVersion(newMinimumVersion);
						}
					} else {
						// Any status other than "failure" stores the current version as the
						// minimum, meaning it passed.
						settings.setMinimumVersion(appVersion);
					}
				}
				catch (Exception e) {
					Logger.log(context, Logger.Level.ERROR, Logger.Category.COMMAND, "GetVersionStatusCommand", "executeOnline()", e);
					e.printStackTrace();
				}
				// Sent even after a parse error, but never when the request itself fails.
				Intent intent = new Intent("com.lorvivel.android.ACTION_USER_DATA_UPDATED");
				context.sendBroadcast(intent);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.log(context, Logger.Level.ERROR, Logger.Category.COMMAND, Logger.Type.CALLBACK, "GetVersionStatusCommand", "executeOnline()", "FAILED: " + error);
			}
		});
		jsonRequest.setRequestTag(syncSource.name());
		jsonRequest.setShouldCache(false);
		requestQueue.getVolleyQueue().add(jsonRequest);
	}

	@Override
	public void onStart() {}

	@Override
	public boolean needsLocation() {
		return false;
	}

	@Override
	protected void fillJson(JSONObject json) throws JSONException {}
}
