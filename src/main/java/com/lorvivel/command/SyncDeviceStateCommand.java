/*
 * Uploads stored device-state records to the input API's "api/logging/device_states" and deletes
 * them once the server accepts them. ThrottledCommand's canSend, given the last successful sync
 * time from Preferences, decides whether executeOnline does anything. That time is written only in
 * the success callback, so a failed upload does not move it. The sent batch's startTime and
 * endTime bounds decide which rows are deleted.
 */
package com.lorvivel.command;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.database.DeviceStateTableHandler;
import com.lorvivel.android.object.EventBatch;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The command responsible for syncing Device States
 */
public class SyncDeviceStateCommand extends ThrottledCommand
{

	/**
	 * Nothing is read from JSON, and fillJson writes nothing, so a restored command keeps the
	 * superclass defaults, syncSource included.
	 */
	public SyncDeviceStateCommand(Context context, JSONObject json)
	{
		super(context, json);
	}

	public SyncDeviceStateCommand(Context context, Intent intent)
	{
		super(context, intent);
		this.syncSource = DeviceUtils.getSyncSource(intent);
	}


    @Override
    protected void fillJson(JSONObject json) throws JSONException {

    }

	@Override
	public boolean requiresNetwork()
	{
		return true;
	}

	@Override
	public boolean isRepeatable()
	{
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
	public void executeOnline()
	{
		// The throttling rule lives in canSend; this class only supplies the last success time.
		boolean shouldRunCommand = canSend(Preferences.getInstance(this.context).getLastDeviceStateSyncTimestamp());
		String logMessage = String.format("SyncSource: %s shouldRunCommand: %s", this.syncSource.name(), shouldRunCommand);
		Logger.log(context, Logger.Level.DEBUG, Logger.Category.COMMAND, Logger.Type.SYNC, "SyncDeviceStateCommand", "executeOnline()", logMessage);

		if (!shouldRunCommand)
		{
			return;
		}

		try
		{
			// The batch query is given null rather than this.syncSource.
			EventBatch eventBatch = DeviceStateTableHandler.getInstance().getUnsyncedBatch(getContext(), null);
            // isNull(0) is true for an empty array as well as for a null first element, so an
            // empty batch sends nothing.
            if (eventBatch != null && eventBatch.events != null && !eventBatch.events.isNull(0)) {
                final String DEVICE_STATE_LOGGING = ApiConfig.inputApiBaseUrl
                        + "api/logging/device_states";
                final JSONObject json = new JSONObject();
                json.put("items", eventBatch.events);
                // An OutOfMemoryError while building or queuing the request is logged, and the
                // command ends with the rows still stored.
                try {
                    final JsonRequest req = new JsonRequest(Preferences
                            .getInstance(getContext()),
                            Request.Method.POST, DEVICE_STATE_LOGGING, json, this.retryCount,
                            new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    Logger.log(context, Logger.Level.INFO,
                                            Logger.Category.COMMAND, Logger.Type.CALLBACK,
                                            "SyncDeviceStateCommand",
                                            "executeOnline()",
                                            "SUCCESS");
                                    // Only rows inside the sent batch's time bounds are removed,
                                    // and the success time is stamped afterwards for the next
                                    // canSend check.
                                    DeviceStateTableHandler.getInstance().deleteInRange(getContext(),
                                            eventBatch.startTime, eventBatch.endTime);
                                    Preferences.getInstance(context).setLastDeviceStateSyncTimestamp(System.currentTimeMillis());
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.log(context, Logger.Level.ERROR, Logger.Category.COMMAND,
                                    Logger.Type.CALLBACK, "SyncDeviceStateCommand", "executeOnline()",
                                    "FAILED: " + error);
                            // The throttle stamp is left as it was, so the next run's canSend sees
                            // the last success, not this failure.
                            handleRequestFailure(DEVICE_STATE_LOGGING, 1);
                        }
                    });
                    req.setSyncSource(this.syncSource.name());
                    req.setChunkNumber(chunkNumber);
                    req.setRequiresAuth(true);
                    req.setDataFormatVersion("2");

                    RequestQueueManager.getInstance(getContext()).getQueue().add(req);
                } catch (OutOfMemoryError e) {
                    Logger.log(context, Logger.Level.ERROR, Logger.Category.COMMAND,
                            "SyncDeviceStateCommand", "executeOnline()", e);
                    e.printStackTrace();
                }
            }
		} catch (JSONException e) {
			Logger.log(context, Logger.Level.ERROR, Logger.Category.COMMAND,
					"SyncDeviceStateCommand", "executeOnline()", e);
			e.printStackTrace();
		}
	}
}
