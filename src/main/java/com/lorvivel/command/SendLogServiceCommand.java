/*
 * Uploads stored debug log entries to the logging server in chunks, under the throttling rules of
 * ThrottledCommand. executeOnline first requires the service to be enabled and canSend to allow a
 * send based on the last log sync time. It then moves the upload onto a background runner.
 * syncDebugLogs posts the recent logs as one request; its success callback deletes those entries,
 * advances chunkNumber and calls syncDebugLogs again for the next batch. A sending flag in
 * Preferences is set before each request and cleared in both callbacks, so a new upload does not
 * start while one is in flight.
 */
package com.lorvivel.command;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.LogTable;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.android.utils.Logger.Category;
import com.lorvivel.android.utils.Logger.Level;
import com.lorvivel.android.utils.Logger.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendLogServiceCommand extends ThrottledCommand {

	public SendLogServiceCommand(Context context, Intent params) {
		super(context, params);
		// The source comes from the intent, so the logs show what triggered this run.
		this.syncSource = DeviceUtils.getSyncSource(params);
	}

    public SendLogServiceCommand(Context context, JSONObject params){
        super(context, params);
        // A command rebuilt from stored JSON is always reported as a retry after network
        // connection.
        this.syncSource = Consts.SyncSource.RetryAfterNetworkConnection;
    }

	@Override
	public void executeOnline() {
		if (!Preferences.getInstance(context).isServiceEnabled()) {
			logger.log(Level.DEBUG, Category.COMMAND, Type.SYNC, "SendLogServiceCommand",
					"executeOnline()", "Service is not enable for the user. SyncSource = " + syncSource.name());
			return;
		}
		final long lastLogSyncTime = Preferences.getInstance(context).getLastLogSyncTime();
		// When canSend refuses, it stores this command in the pending commands, for example when
		// the last sync was too recent, or the device is not charging or not on wifi.
		final boolean shouldSend = canSend(lastLogSyncTime);
		logger.log(Level.DEBUG, Category.COMMAND, Type.SYNC, "SendLogServiceCommand",
				"executeOnline()", "shouldRunCommand: " + shouldSend + " SyncSource = " + syncSource.name());
		if (!shouldSend) {
			return;
		}
		
		Runnable runnable = new Runnable() {
            @Override
            public void run() {
                syncDebugLogs();
            }
        };
        
        // The log table read and the request setup run off the calling thread.
        BackgroundRunner.getInstance().runInBackground(
                context, getClass().getSimpleName(), runnable);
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

	}

	/**
     * Uploads debug logs to the server.
     */
    private void syncDebugLogs() {
		// Prevents overlapping uploads; either callback clears this flag.
		if(Preferences.getInstance(context).isSendingLogsOngoing()) {
			logger.log(Level.DEBUG, Category.COMMAND, Type.SYNC, "SendLogServiceCommand",
					"syncDebugLogs()", "isSendingLogsOngoingProcess syncSource: " + syncSource.name());
			return;
		}
        logger.log(Level.DEBUG, Category.COMMAND, Type.SYNC, "SendLogServiceCommand",
					"syncDebugLogs()", "syncSource: " + syncSource.name());

        final String url = ApiConfig.loggingBaseUrl + "api/logging/debug_logs";
        final JSONArray logs = LogTable.getInstance().getRecentLogsAsJson(context);
        // Only a batch of more than 200 entries is sent. With 150 recent entries, for example,
        // nothing is posted and the last sync time stays unchanged.
        if (logs.length() > 200) {
            JSONObject object = new JSONObject();
            try {
                object.put("data", logs);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonRequest jsObjRequest = new JsonRequest(
                    Preferences.getInstance(context), Request.Method.POST, url, object, retryCount, new Response.Listener() {
						@Override
						public void onResponse(Object response) {
							handleResponse((JSONObject) response);
						}

						public void handleResponse(JSONObject response) {
                
                // The flag must be cleared before the recursive call below, or the guard at the
                // top of syncDebugLogs would stop the next chunk.
                settings.setSendingLogs(false);
                Preferences.getInstance(context).setLastLogSyncTime(System.currentTimeMillis());
                logger.log(Level.INFO, Category.COMMAND, Type.CALLBACK, "SendLogServiceCommand",
                        "syncDebugLogs()", "SUCCESS");
                // Removes the sent entries by passing the same array that was posted.
                LogTable.getInstance().deleteLogsInRange(context, logs);
                // Each later chunk in one run is tagged one higher, e.g. 1, 2, 3.
                chunkNumber++;
                syncDebugLogs();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                settings.setSendingLogs(false);
                // Increments retryCount and stores this command in the pending table.
                handleRequestFailure(url, Request.Method.POST);
                logger.log(Level.ERROR, Category.COMMAND, Type.SYNC, "SendLogServiceCommand",
                        "syncDebugLogs()", "Failed: " + error);
            }
        });
		// Set just before enqueueing, so the flag is up only while a request is outstanding.
		settings.setSendingLogs(true);
        jsObjRequest.setSyncSource(syncSource.name());
        jsObjRequest.setDebugLogRequest(true);
        jsObjRequest.setChunkNumber(chunkNumber);
        jsObjRequest.setApiVersion("1");
        RequestQueueManager.getInstance(context).getQueue().add(jsObjRequest);
        }
    }
}
