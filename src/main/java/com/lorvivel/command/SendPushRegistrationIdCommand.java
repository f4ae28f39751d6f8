/*
 * Sends the device's push registration id to the server so the device is registered for the
 * signed-in user, and saves the id locally once the server accepts it. The id, and the package of
 * the app that asked for registration, come from intent extras or from stored JSON; enqueue builds
 * the intent that starts CommandService with them. executeOnline runs only when the user is
 * authenticated and the requesting package matches this app's own package. It then builds a PUT
 * URL from the Android ID, the registration id and the app label. A failed request raises the
 * retry count and stores the command as pending.
 */
package com.lorvivel.command;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.utils.GcmRegistrationStore;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SendPushRegistrationIdCommand extends ServiceCommand {

	private String registrationId;
	private String authorizedApp;

	public SendPushRegistrationIdCommand(Context context, Intent params) {
		super(context, params);
		registrationId = params.getStringExtra("com.lorvivel.android.EXTRA_REGISTRATION_ID");
		authorizedApp = params.getStringExtra("com.lorvivel.android.AUTHORIZED_APP");
	}
	
	public SendPushRegistrationIdCommand(Context context, JSONObject params){
    	super(context, params);
        // These keys match the ones fillJson writes.
        this.registrationId = params.optString("registrationId");
		this.authorizedApp = params.optString("registeredApplicationPackage");
    }

	@Override
	public void executeOnline() {
		if (!NetworkUtils.isAuthenticated(this.context)){
			Log.i(this.getClass().getSimpleName(), "User is not logged in , can't register device to fcm.");
			return;
		}
		String appName = null;
		// A null or different package fails this check, so a registration requested for another
		// package is dropped here.
		if (!this.context.getPackageName().equals(this.authorizedApp)) {
			Log.i(this.getClass().getSimpleName(), "Trying to register device with fcm, with an app("
					+ this.authorizedApp + ") that didn't requested it, will not run on this application's context("
					+ this.context.getPackageName() + ")");
			return;
		}
		// ANDROID_ID is the per-device identifier sent as device_identifier.
		String deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
		CoreManager coreManager = CoreManager.getInstance();
		// Only spaces are encoded: a label like "My App" becomes My%20App in the query string, and
		// other characters are left as they are.
		appName = coreManager.getAppLabel(this.context).replace(" ", "%20");
		final String url = ApiConfig.apiBaseUrl + "api/users/register_device?device_type=android&device_identifier=" + deviceId
				+ "&registration_code=" + this.registrationId + "&application=" + appName;
		this.logger.log(Logger.Level.DEBUG, Logger.Category.COMMAND, Logger.Type.DEFAULT,
				"SendPushRegistrationIdCommand", "executeOnline()",
				"syncSource: " + this.syncSource.name() + " is registrationId valid ? " + (
						!TextUtils.isEmpty(this.registrationId) ));

 		JsonRequest request = new JsonRequest(settings,
                Request.Method.PUT, 
                url, 
                null,
                this.retryCount, new Response.Listener() {
				@Override
				public void onResponse(Object response) {
					handleResponse((JSONObject) response);
				}

				public void handleResponse(JSONObject response) {
				SendPushRegistrationIdCommand.this.logger.log(Logger.Level.INFO, Logger.Category.COMMAND, Logger.Type.CALLBACK, "SendPushRegistrationIdCommand",
								"executeOnline()", "SUCCESS");
						// The id is saved only after a successful response, so nothing is stored
						// when the request fails.
						GcmRegistrationStore.saveRegistrationId(context, registrationId);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// retryCount is raised before the command is written to the pending table, so the
				// stored JSON carries the new count.
				handleRequestFailure(url, Request.Method.PUT);
				SendPushRegistrationIdCommand.this.logger.log(Logger.Level.ERROR, Logger.Category.COMMAND, Logger.Type.CALLBACK, "SendPushRegistrationIdCommand",
								"executeOnline()", "FAILED: " + error);
					}
		});
		request.setSyncSource(this.syncSource.name());
		request.setShouldCache(false);

		this.requestQueue.getQueue().add(request);
	}

	public static void enqueue(Context context, String authorizedApp, String registrationId) {

		Intent commandIntent = new Intent(context, CommandService.class);
		// 27 becomes this command's commandId in the base constructor.
		commandIntent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 27);
		commandIntent.putExtra("com.lorvivel.android.AUTHORIZED_APP", authorizedApp);
		commandIntent.putExtra("com.lorvivel.android.EXTRA_REGISTRATION_ID", registrationId);
		context.startService(commandIntent);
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
        return false;
    }

	@Override
	protected void fillJson(JSONObject json) throws JSONException {
		// Stored under the keys the JSON constructor reads back.
		json.put("registrationId", registrationId);
		json.put("registeredApplicationPackage", authorizedApp);
	}


}
