/*
 * Uploads one batch of stored BLE scan results and deletes that batch locally once the server
 * accepts it. executeOnline first throttles on the last BLE sync time. It then sends if forceSync
 * is set or if isSyncDue allows a run given the last error timestamp. The events are posted as a
 * compressed "devices" array. Success clears the batch range and the error timestamp, and failure
 * records the error time and resets the last sync time. A command rebuilt from JSON restores
 * forceSync and is tagged with the RetryAfterNetworkConnection sync source.
 */
package com.lorvivel.command;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.DeviceDatabase;
import com.lorvivel.android.object.EventBatch;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncBleVisibleDevicesCommand extends ServiceCommand {
	
	private boolean forceSync;
	/**
	 * Preference key holding the time of the last failed upload, or 0 after a success; isSyncDue
	 * reads it.
	 */
	private final String LAST_BLE_SYNC_ERROR_KEY = "LAST_BLE_SYNC_ERROR_TIMESTAMP";

	public SyncBleVisibleDevicesCommand(Context context, Intent intent) {
		super(context, intent);
		forceSync = intent.getBooleanExtra("com.lorvivel.android.EXTRA_FORCE_SYNC", false);
		syncSource = DeviceUtils.getSyncSource(intent);
	}
	
	public SyncBleVisibleDevicesCommand(Context context, JSONObject json) {
		super(context, json);
		// Reads back the key written by fillJson; a missing key means no forced sync.
		forceSync = json.optBoolean("forceSync", false);
		syncSource = Consts.SyncSource.RetryAfterNetworkConnection;
	}

	@Override
	public void executeOnline() {
		final long now = System.currentTimeMillis();
		// A call within FIFTEEN_SECONDS of the last stamp is parked as a pending command, and
		// forceSync does not bypass this check.
		if (now - Preferences.getInstance(context).getLastBleSyncTime() < Consts.FIFTEEN_SECONDS) {
			addToPendingCommands("SyncBleVisibleDevicesCommand - Not sending channels : it was sent in the last minute");
		} else {
			// The stamp is set before anything is sent, so it also starts the window when the run
			// is skipped or finds no data. Only a failed request resets it to 0.
			settings.setLastBleSyncTime(now);
			long lastError = settings.getPreferences().getLong(LAST_BLE_SYNC_ERROR_KEY, 0);
			boolean runAPI = isSyncDue(lastError);
			String message = String.format("syncSource: %s, forceSync: %s shouldRunApi: %s", syncSource.name(), forceSync, runAPI);
			logger.logMessage(Logger.Level.DEBUG, Logger.Category.COMMAND, Logger.Type.SYNC, "SyncBleVisibleDevicesCommand", "executeOnline()", message);
			if (forceSync || runAPI) {
				String apiUrl = ApiConfig.apiBaseUrl + "api/logging/bluetooth";
				try {
					JSONArray array = null;

					// The batch is picked by syncSource, and its startTime and endTime later bound
					// the rows deleted on success.
					EventBatch batch = DeviceDatabase.getInstance().getBleBatch(getContext(), syncSource);
					array = batch != null ? batch.events : null;

					if (array == null || array.length() == 0) {
						//Nothing to sync
						return;
					}
					// processArray gets the same array object that is then put under "devices",
					// since JSONObject.put stores the reference.
					processArray(array, apiUrl);

					JSONObject json = new JSONObject();
					json.put("devices", array);

					JsonRequest r = new JsonRequest(settings, Request.Method.POST, apiUrl, json, retryCount,
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									SyncBleVisibleDevicesCommand.this.logger.logMessage(Logger.Level.INFO, Logger.Category.COMMAND, Logger.Type.CALLBACK, "SyncBleVisibleDevicesCommand", "executeOnline()", "Success");
									// Only the range that was read is deleted, so rows stored
									// after the batch's endTime stay for the next run.
									DeviceDatabase.getInstance().deleteBleRange(context, batch.startTime, batch.endTime);
									DeviceDatabase.getInstance().cleanUp(getContext());
									settings.getEditor().putLong(LAST_BLE_SYNC_ERROR_KEY, 0).commit();
								}
							},
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									settings.getEditor().putLong(LAST_BLE_SYNC_ERROR_KEY, System.currentTimeMillis()).commit();
									// Resetting the stamp to 0 lets the next call pass the
									// fifteen-second check at once; isSyncDue, reading the new
									// error time, then decides whether it sends.
									settings.setLastBleSyncTime(0);
									String message = String.format("Request Failed: %s", error);
									SyncBleVisibleDevicesCommand.this.logger.logMessage(Logger.Level.ERROR, Logger.Category.COMMAND, Logger.Type.CALLBACK, "SyncBleVisibleDevicesCommand", "executeOnline()", message);
									handleRequestFailure(apiUrl, 1);
								}
							});
					r.setSyncSource(syncSource.name());
					r.setChunkNumber(chunkNumber);
					r.setShouldCache(false);
					r.setCompressed(true);
					r.setApiVersion("1");
					requestQueue.getQueue().add(r);
				} catch (Exception e) {
					logger.logException(Logger.Level.ERROR, Logger.Category.COMMAND, "SyncBleVisibleDevicesCommand", "executeOnline()", e);
					e.printStackTrace();
				}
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
