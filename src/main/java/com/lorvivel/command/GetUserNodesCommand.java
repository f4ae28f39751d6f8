package com.lorvivel.command;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.database.NodeTable;
import com.lorvivel.android.geofence.EnteringFence;
import com.lorvivel.android.geofence.ExitingFence;
import com.lorvivel.android.geofence.FenceManager;
import com.lorvivel.android.object.Node2;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.statealert.StateAlertManager;
import com.lorvivel.android.utils.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the user's nodes, caches them, and registers entry and exit fences for location nodes.
 */
public class GetUserNodesCommand extends ServiceCommand {

	public GetUserNodesCommand(Context context, Intent intent) {
		super(context, intent);
	}

	public GetUserNodesCommand(Context context, JSONObject json) {
		super(context, json);
	}

	@Override
	public void executeOnline() {
		final String url = ApiConfig.baseUrl + "api/nodes/";
		StringBuilder builder = new StringBuilder();
		builder.append("syncSource = ").append(syncSource.name()).append(" Request: ").append(Request.Method.GET).append(" URL: ").append(url);
		logger.log(Logger.Level.INFO, Logger.Category.COMMAND, Logger.Type.CALLBACK, "GetUserNodesCommand", "executeOnline()", builder.toString());
		Response.Listener<JSONObject> callback = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				logger.log(Logger.Level.INFO, Logger.Category.COMMAND, Logger.Type.CALLBACK, "GetUserNodesCommand", "executeOnline", "SUCCESS");
				// Cache responses and notify listeners after successful request
				NodesParseTask nodesParseTask = new NodesParseTask();
				nodesParseTask.execute(response);
			}
		};
		Response.ErrorListener errorCallback = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				logger.log(Logger.Level.ERROR, Logger.Category.COMMAND, Logger.Type.CALLBACK, "GetUserNodesCommand", "executeOnline", "FAILED: " + error);
				handleRequestFailure(url, Request.Method.GET);
			}
		};
		JsonRequest jsonRequest = new JsonRequest(settings, Request.Method.GET, url, null, retryCount, callback, errorCallback);
		jsonRequest.setRequestTag(syncSource.name());
		jsonRequest.setShouldCache(false);
		requestQueue.getVolleyQueue().add(jsonRequest);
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
	public void onStart() {}

	@Override
	public boolean needsLocation() {
		return false;
	}

	@Override
	protected void fillJson(JSONObject json) throws JSONException {}

	/**
	 * Returns null in every case; onPostExecute is not overridden, so the result is unused.
	 */
	private class NodesParseTask extends AsyncTask<JSONObject, Void, NodesResponse> {
		@Override
		protected NodesResponse doInBackground(JSONObject... jsonsArray) {
			return parseNodes(jsonsArray);
		}
		protected NodesResponse parseNodes(JSONObject... jsonsArray) {
			Thread.currentThread().setName(getClass().getSimpleName());
			JSONObject json = jsonsArray[0];
			if (isSuccessResponse(json)) {
				NodesResponse nodesResponse = new NodesResponse();
				nodesResponse.parse(json.toString(), json.optInt("status_code", 0));
				ArrayList<Node2> nodes = nodesResponse.getNodes();
				NodeTable table = NodeTable.getInstance(getContext());
				// Full replace: existing nodes are removed before the server's list is saved.
				table.clearNodes(getContext());
				Context applicationContext = getContext().getApplicationContext();
				for (Node2 node : nodes) {
					table.saveNodeIfAbsent(node, getContext());
					// Without location permission the node is still saved, but no fence is added
					// for it.
					if (!StateAlertManager.getInstance().handleLocationRequest(applicationContext)) {
						logger.log(Logger.Level.WARNING, Logger.Category.COMMAND, Logger.Type.LOCATION, "PraseNodesTask", "doInBackground", "location permission is not granted by the user");
						continue;
					}
					// Only nodes whose type is "location", in any letter case, get geofences.
					if (node.getNodeType().equalsIgnoreCase("location")) {
						EnteringFence enteringFence = new EnteringFence(node);
						ExitingFence exitingFence = new ExitingFence(node);
						FenceManager.getInstance().addFences(enteringFence, exitingFence);
					}
				}
				// The cache is reloaded once, after all nodes are written.
				table.loadCache(getContext());
			}
			// The broadcast and the sync timestamp are recorded even when the response is not a
			// success.
			Intent intent = new Intent("com.lorvivel.android.ACTION_NODES_UPDATE");
			context.sendBroadcast(intent);
			Preferences.getInstance(getContext().getApplicationContext()).putLong("KEY_LAST_NODES_SYNC", System.currentTimeMillis());
			return null;
		}
	}
	
	public static void startSync(Context context) {
		Intent intent = new Intent(context, CommandService.class);
		// Command id 3 is expected to map to this command in CommandService.
		intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 3);
		context.startService(intent);
	}
}
