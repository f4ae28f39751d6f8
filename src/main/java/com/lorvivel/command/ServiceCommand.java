/*
 * Base for the commands run by CommandService; it holds the application context, shared
 * Preferences, request queue and logger, plus the ids and counters used to persist a command. A
 * command is built either from its starting intent or from stored JSON. toJson writes the common
 * command, creationTime and retry fields, then lets each subclass add its own through fillJson,
 * matching what the JSON constructors read back. Subclasses do their work in executeOnline. On a
 * failed request they call handleRequestFailure, which raises retryCount and saves the command in
 * the pending command table.
 */
package com.lorvivel.command;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.PendingCommandTable;
import com.lorvivel.android.object.EventBatch;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract class to represent a service command.
 *
 */
public abstract class ServiceCommand {

	/**
	 * Read from the EXTRA_COMMAND extra; stays 0 when the intent has no extras.
	 */
	private int commandId;

	/**
	 * Set at construction and used by equals as the command's identity.
	 */
	private long startTime;

	protected Context context;

	private long creationTime;

	protected Preferences settings;

	protected RequestQueueManager requestQueue;

	protected Logger logger;

	/**
	 * Starts at 1 or takes the chunk_number extra; chunked uploads use it to number their
	 * requests.
	 */
	protected int chunkNumber = 1;
	/** How the command was triggered */
	protected Consts.SyncSource syncSource = Consts.SyncSource.NotDefined;

	/**
	 * Counts failed requests and is persisted under retry.
	 */
	protected int retryCount;


	/**
	 * Reads the parameters from the intent
	 * 
	 * @param context
	 *            A context (any context of the application, for example -
	 *            getApplicationContext())
	 * @param params
	 *            The {@link Intent} which started the
	 *            {@link com.lorvivel.android.service.CommandService}.
	 */
	public ServiceCommand(Context context, Intent params) {
		// Keeps the application context, so a command that outlives its caller does not hold on to
		// a shorter-lived context.
		this.context = context.getApplicationContext();
		if (params.getExtras() != null) {
			this.commandId = params.getExtras().getInt("com.lorvivel.android.EXTRA_COMMAND");
		}
		chunkNumber = params.getIntExtra("chunk_number",1);
		this.startTime = System.currentTimeMillis();
		this.settings = Preferences.getInstance(this.context);
		requestQueue = RequestQueueManager.getInstance(this.context);
        logger = Logger.getInstance(this.context.getApplicationContext());
        creationTime = System.currentTimeMillis();
        retryCount = 0;
    }

    public ServiceCommand(Context context, JSONObject params){
    	// The empty Intent sets defaults first (commandId 0, chunkNumber 1, fresh start and
    	// creation times, retryCount 0), and the fields below then override them.
    	this(context, new Intent());
    	try {
    		// getInt throws when command is missing. The exception is caught, so creationTime and
    		// retryCount then keep the defaults set from the empty intent.
    		commandId = params.getInt("command");
    		creationTime = params.optLong("creationTime");
    		retryCount = params.optInt("retry");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    public final JSONObject toJson(){
    	JSONObject json = new JSONObject();
    	try {
			json.put("command", commandId);
			json.put("creationTime", creationTime);
			json.put("retry", retryCount);
			// Subclass fields are added after the common ones. A JSONException from either is
			// caught, and the partly filled object is still returned.
			fillJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return json;
    }
    
    /**
	 * 
	 * @return The Service Command id.
	 */
	public int getCommandId() {
		return commandId;
	}

	/**
	 * 
	 * @return The time in which the Service Command was created
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * 
	 * @return The Service context
	 */
	public Context getContext() {
		return context;
	}

    @Override
    public boolean equals(Object other) {
        // Two commands are equal only when their start times match; a command rebuilt from JSON
        // gets a new start time, so it differs from the one that was saved.
        return (other != null) &&
                (other instanceof ServiceCommand) &&
                (((ServiceCommand)other).getStartTime() == startTime);
    }

	/**
	 * Event callback. Executed when the command should start in online mode.
	 */
	public abstract void executeOnline();

	/**
	 * Checks if the command requires a working internet connection.
	 */
	public abstract boolean requiresNetwork();

	/**
	 * Checks if the command can be run periodically.
	 */
	public abstract boolean isRepeatable();

	public boolean isSuccessResponse(JSONObject response) {
		boolean success = false;
		// status_code takes precedence: {"status_code":204,"status":"success"} gives false, while
		// {"status":"SUCCESS"} alone gives true. A response with neither key counts as a failure.
		if (response.has("status_code")) {
			try {
				int code = response.getInt("status_code");
				success = (code == 200 || code == 201);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
        else if (response.has("status")) {
            try {
                success = response.getString("status").equalsIgnoreCase("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
		return success;
	}

	public abstract void onStart();

	public abstract boolean needsLocation();

    public boolean isSyncDue(long lastSyncTime) {
        // 3600000 ms is one hour, so a last sync 30 minutes ago gives false; having no network
        // also gives false.
        return ((System.currentTimeMillis() - lastSyncTime) >= 3600000L) && DeviceUtils.isNetworkAvailable(context);
    }

	public void processResult(EventBatch resultEventBatch, String serverTime) {
		if (resultEventBatch != null) {
			processArray(resultEventBatch.events, serverTime);
		}
	}
	public void processArray(JSONArray events, String serverTime) {
		if (events != null && events.length() == 0) {
			
			
		}
	}

	protected abstract void fillJson(JSONObject json) throws JSONException;

	public long getCreationTime() {
		return creationTime;
	}
	
	public void addToPendingCommands(String debugMessage){
		// Stores this command as it is, without changing retryCount.
		PendingCommandTable.getInstance().addCommand(this);
		logger.log(Logger.Level.DEBUG, Logger.Category.COMMAND,
				Logger.Type.PENDING_COMMAND, "ServiceCommand", "addToPendingCommands()",
				"Reason = " + debugMessage);
	}

	protected void handleRequestFailure(String url, int method) {
		// Incremented before storing, so the saved retry field counts this failure.
		retryCount++;
		StringBuffer buffer = new StringBuffer();
		buffer.append("URL = ").append(url).append("METHOD = ").append(method).append("Request failed");
		logger.log(Logger.Level.DEBUG, Logger.Category.COMMAND,
				Logger.Type.PENDING_COMMAND, "ServiceCommand", "addToPendingCommands()",
				buffer.toString());
		PendingCommandTable.getInstance().addCommand(this);
	}
}
