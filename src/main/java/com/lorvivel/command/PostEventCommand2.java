package com.lorvivel.command;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.database.EventsLogTable;
import com.lorvivel.android.database.PendingCommandTable;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PostEventCommand2 extends ServiceCommand {

	private String eventName;
	private long timestamp;
	private long detectionTimestamp;
	private JSONObject extraJson;
	private boolean simulation;
	private String ratatouilleType;
	private String ratatouilleVersion;

	public PostEventCommand2(Context context, Intent params) {
		super(context, params);
		this.eventName = params.getStringExtra("com.lorvivel.android.EXTRA_NAME");
		// A missing timestamp extra reads as -1 here, while the JSON path reads a missing key as
		// 0.
		this.detectionTimestamp = params.getLongExtra("EVENT_DETECTION_SYSTEM_TIMESTAMP" , -1);
		this.timestamp = params.getLongExtra("com.neuea.android.EVENT_TIMESTAMP", -1);
		this.simulation = params.getBooleanExtra("EXTRA_SIMULATION_EVENT", false);
        this.ratatouilleType = params.getStringExtra("EXTRA_RATATOUILLE_TYPE");
        this.ratatouilleVersion = params.getStringExtra("EXTRA_RATATOUILLE_VERSION");
		String extraJsonString = params.getStringExtra("com.lorvivel.android.EXTRA_JSON_OBJECT");
        if(extraJsonString != null) {
		    try {
			    // A malformed JSON string leaves extraJson null, so the event is posted without
			    // metadata.
			    this.extraJson = new JSONObject(extraJsonString);
		    } catch (JSONException e) {
			    e.printStackTrace();
		    }
        }
	}
	
	public PostEventCommand2(Context context, JSONObject params){
    	super(context, params);
        // Keys must match those written by fillJson so a stored pending command round-trips.
        timestamp = params.optLong("timestamp");
        detectionTimestamp = params.optLong("eventDetectionTimestamp");
        eventName = params.optString("name");
       extraJson = params.optJSONObject("extraJson");
		simulation = params.optBoolean("eventSimulation", false);
        JSONObject ratatouille = params.optJSONObject("ratatouille");
        if(ratatouille != null) {
            ratatouilleType = ratatouille.optString("type");
            ratatouilleVersion = ratatouille.optString("version");
        }
    }

	@Override
	public void executeOnline() {
        // Without a logged-in user nothing is sent and nothing is queued, so the event is dropped.
        if (!NetworkUtils.isAuthenticated(this.context)){
            return;
        }
		final String url = ApiConfig.apiBaseUrl + "api/events";
		final JSONObject json = new JSONObject();
		try {
			// A null extraJson drops the "metadata" key from the body instead of sending a null
			// value.
			json.put("metadata", extraJson);
			json.put("timestamp", timestamp);
			json.put("detectionTimestamp", detectionTimestamp);
			json.put("name", eventName);
			json.put("test", simulation);
			JSONObject ratatouilleObject = new JSONObject();
			// Null type or version leaves those keys out, so the body may carry an empty
			// "ratatouille" object.
			ratatouilleObject.put("type", ratatouilleType);
			ratatouilleObject.put("version", ratatouilleVersion);
			json.put("ratatouille", ratatouilleObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		JsonRequest request = new JsonRequest(settings,
				Request.Method.POST, url,
				json,
				retryCount,
				new Response.Listener() {
            @Override
            public void onResponse(Object response) {handleResponse((JSONObject) response);}
            public void handleResponse(JSONObject response) {
				logger.log(Logger.Level.INFO, Logger.Category.COMMAND, Logger.Type.CALLBACK,
						"PostEventCommand", "executeOnline()",
						"Success");
				// Stays 0 when the response has no "status_code", and 0 is then what the log row
				// is marked with.
				int statusCode = 0;
				try {
					statusCode = response.getInt("status_code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if ("userWokeUp".equals(eventName)) {
					// The stored wake-up time is the event timestamp multiplied by 1000.
					Preferences.getInstance(context).setLastWokeUpRecorded(timestamp * 1000L);
				}
				try {
					// The event log row is looked up by the timestamp that was posted.
					EventsLogTable.getInstance().updateServerStatus(getContext(), json.getLong("timestamp"), statusCode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Get the next pending command
				sendNextPendingCommand();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				logger.log(Logger.Level.ERROR, Logger.Category.COMMAND, Logger.Type.CALLBACK,
						"PostEventCommand", "executeOnline()",
						"Failed: " + error);
				// On failure this command is stored as pending with its retry count raised by one.
				handleRequestFailure(url, Request.Method.POST);
			}
		});
		request.setSyncSource(this.syncSource.name());
		requestQueue.getQueue().add(request);

	}

	public static void enqueue(Context context, long timestamp, long detectionTimestamp, String eventName, JSONObject extraJson, boolean simulation, String ratatouilleType, String ratatouilleVersion) {
		Intent commandIntent = new Intent(context, CommandService.class);
		commandIntent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 26);
		commandIntent.putExtra("EVENT_DETECTION_SYSTEM_TIMESTAMP", detectionTimestamp);
		// The key spelling must stay identical to the one read in the constructor.
		commandIntent.putExtra("com.neuea.android.EVENT_TIMESTAMP", timestamp);
		commandIntent.putExtra("com.lorvivel.android.EXTRA_NAME", eventName);
		commandIntent.putExtra("EXTRA_SIMULATION_EVENT", simulation);
		commandIntent.putExtra("EXTRA_RATATOUILLE_TYPE", ratatouilleType);
		commandIntent.putExtra("EXTRA_RATATOUILLE_VERSION", ratatouilleVersion);
		// Null metadata is left out of the intent, and the constructor then leaves extraJson null.
		if(extraJson != null) {
			commandIntent.putExtra("com.lorvivel.android.EXTRA_JSON_OBJECT", extraJson.toString());
		}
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
		json.put("timestamp", timestamp);
		json.put("eventDetectionTimestamp", detectionTimestamp);
		json.put("name", eventName);
        json.put("extraJson", extraJson);
		json.put("eventSimulation", simulation);
        JSONObject ratatouille = new JSONObject();
        ratatouille.put("type", ratatouilleType);
        ratatouille.put("version", ratatouilleVersion);
        json.put("ratatouille", ratatouille);
	}

	/**
	 * Loads the next pending command from the database (if such a command exists), and run it.
	 */
	private void sendNextPendingCommand() {
		// Only the first stored command runs; it is removed from the table before it executes, so
		// a failure has to re-add it itself.
		ArrayList<ServiceCommand> commands = PendingCommandTable.getInstance()
				.getAllCommands(context);
		if (commands != null && !commands.isEmpty()) {
			StringBuffer retryCommandReason = new StringBuffer();
			retryCommandReason.append("Retry sending next pending command : ")
					.append(commands.get(0).getCommandId())
					.append(" : ").
					append(commands.get(0).getCreationTime());
			logger.log(Logger.Level.INFO, Logger.Category.COMMAND, Logger.Type.PENDING_COMMAND,
					"PostEventCommand", "sendNextPendingCommand()",
					retryCommandReason.toString());
			PendingCommandTable.getInstance().removeCommand(context, commands.get(0));
			commands.get(0).executeOnline();
		}
	}
}
