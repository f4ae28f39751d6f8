/*
 * Uploads stored Bluetooth GATT data one record per run and deletes that record locally when the
 * server accepts it. A run sends if forceSync is set or if ThrottledCommand.canSend allows it
 * given the last GATT sync time. That time is updated only after a successful upload. A failed
 * request leaves both the record and the sync time unchanged and calls handleRequestFailure.
 * forceSync is written by fillJson and read back by the JSON constructor, which also sets the
 * RetryAfterNetworkConnection sync source.
 */
package com.lorvivel.command;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.ResultReporter;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncBluetoothGattCommand extends ThrottledCommand {
	
	private boolean forceSync;

	public SyncBluetoothGattCommand(Context context, Intent intent) {
		super(context, intent);
		forceSync = intent.getBooleanExtra("com.lorvivel.android.EXTRA_FORCE_SYNC", false);
		syncSource = DeviceUtils.getSyncSource(intent);

	}
	
	public SyncBluetoothGattCommand(Context context, JSONObject json) {
		super(context, json);
		forceSync = json.optBoolean("forceSync", false);
		syncSource = Consts.SyncSource.RetryAfterNetworkConnection;
	}

	@Override
	public void executeOnline() {
		// forceSync skips the throttle entirely here, unlike the fifteen-second check in the BLE
		// command.
		boolean runAPI = forceSync || canSend(Preferences.getInstance(context).getLastGattSyncTime());
		String message = String.format("ShouldRun: %s SyncSource: %s", runAPI, syncSource.name());
		Logger.log(context, Logger.Level.INFO, Logger.Category.COMMAND, Logger.Type.SYNC, "SyncBluetoothGATTCommand", "executeOnline()", message);
		if (runAPI) {
			String apiUrl = ApiConfig.apiBaseUrl + "api/logging/bluetooth/gatt";
			try {
				JSONArray array = ResultReporter.getInstance().getGattData(getContext(), syncSource);
				// isNull(0) is true for an empty array, so an empty result returns before
				// indexing. Only element 0 is sent, and any further records wait for later runs.
				if (array == null || array.isNull(0)) {
					//Nothing to sync
					return;
				}
				final JSONObject json = array.getJSONObject(0);

				JsonRequest r = new JsonRequest(settings, Request.Method.POST, apiUrl, json, retryCount, 
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								Logger.log(context, Logger.Level.INFO, Logger.Category.COMMAND, Logger.Type.CALLBACK, "SyncBluetoothGATTCommand", "executeOnline()", "Success");
								// The sync time moves only on success, so a failed attempt does
								// not delay the next canSend check.
								Preferences.getInstance(context).setLastGattSyncTime(System.currentTimeMillis());
								try {
									// The record is deleted by its "address" field. If that field
									// is missing, the JSONException is caught and the record is
									// kept.
									String key = json.getString("address");
									ResultReporter.getInstance().deleteGattData(getContext(), key);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, 
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								handleRequestFailure(apiUrl, 1);
								Logger.log(context, Logger.Level.ERROR, Logger.Category.COMMAND, Logger.Type.CALLBACK, "SyncBluetoothGATTCommand", "executeOnline()", "Failed: " + error.toString());
							}
						});
				r.setSyncSource(syncSource.name());
				r.setShouldCache(false);
				r.setCompressed(true);
				requestQueue.getQueue().add(r);
			} catch (Exception e) {
				// An exception while reading the data or building the request is logged, and
				// nothing is queued.
				logger.logException(Logger.Level.ERROR, Logger.Category.COMMAND, "SyncBluetoothGATTCommand", "executeOnline()", e);
				e.printStackTrace();
			}
		} 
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
		json.put("forceSync", forceSync);
	}
}
