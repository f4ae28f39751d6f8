package com.lorvivel.command;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.database.LabelTable;
import com.lorvivel.android.object.Label;
import com.lorvivel.android.utils.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Command for retrieving labels.
 */
public class GetLabelsCommand extends ServiceCommand {

	public GetLabelsCommand(Context context, Intent intent) {
		super(context, intent);
	}

	public GetLabelsCommand(Context context, JSONObject json) {
		super(context, json);
	}

	@Override
	public void executeOnline() {
		// Fetches every label from the server; a failure goes to the shared request failure
		// handling.
		final String url = ApiConfig.baseUrl + "api/labels";
		Response.Listener<JSONObject> callback = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Logger.log(context, Logger.Level.INFO, Logger.Category.COMMAND, Logger.Type.CALLBACK, "GetLabelsCommand", "executeOnline()", "SUCCESS");
				LabelsParseTask labelsParseTask = new LabelsParseTask();
				// Parsing and database writes run off the main thread; the broadcast follows in
				// onPostExecute.
				labelsParseTask.execute(response);
			}
		};
		Response.ErrorListener errorCallback = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.log(context, Logger.Level.ERROR, Logger.Category.COMMAND, Logger.Type.CALLBACK, "GetLabelsCommand", "executeOnline()", "FAILED: " + error);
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
	 * Replaces the stored labels with the server's list, then tells listeners the definitions
	 * changed.
	 */
	private class LabelsParseTask extends AsyncTask<JSONObject, Void, Void> {
		@Override
		protected Void doInBackground(JSONObject... jsonsArray) {
			return parseLabels(jsonsArray);
		}
		@Override
		protected void onPostExecute(Void results) {
			broadcastLabelsUpdate(results);
		}
		protected void broadcastLabelsUpdate(Void results) {
			// Sent even if parsing failed or threw, so receivers cannot treat it as proof that the
			// table changed.
			Intent intent = new Intent("com.lorvivel.android.ACTION_LABELS_DEFINITION_UPDATE");
			context.sendBroadcast(intent);
		}
		protected Void parseLabels(JSONObject... jsonsArray) {
			Thread.currentThread().setName(getClass().getSimpleName());
			try {
				JSONObject json = jsonsArray[0];
				if (isSuccessResponse(json)) {
					LabelsResponse labelsResponse = new LabelsResponse();
					labelsResponse.parse(json.toString(), json.optInt("status_code", 0));
					ArrayList<Label> labels = labelsResponse.items;
					LabelTable table = LabelTable.getInstance();
					// The table is cleared before the empty check, so an empty or missing label
					// list leaves no labels stored.
					table.clearLabels(getContext());
					if (labels != null && !labels.isEmpty()) {
						for (Label label : labels) {
							table.insertLabel(getContext(), label);
						}
						table.clearCaches();
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
