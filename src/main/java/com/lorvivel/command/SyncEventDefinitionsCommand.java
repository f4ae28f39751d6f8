/*
 * Downloads the event definitions from "api/event_definitions/" and replaces the local
 * EventDefinitionTable with the ones whose state is 2. The table work runs in an AsyncTask started
 * from the Volley callback. The UPDATE and DONE broadcasts go out only after that task finishes. A
 * failed request leaves the table alone and sends only the DONE broadcast, tagged with this
 * package name as on success. startEventDefinitionsSync queues the command with CommandService
 * under code 25.
 */
package com.lorvivel.command;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.database.EventDefinitionTable;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.sdk.object.EventDefinition;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Command that syncs event definitions from the server
 */
public class SyncEventDefinitionsCommand extends ServiceCommand
{

	public SyncEventDefinitionsCommand(Context context, JSONObject json)
	{
		super(context, json);
	}

	public SyncEventDefinitionsCommand(Context context, Intent intent)
	{
		super(context, intent);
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
		final String url = ApiConfig.apiBaseUrl+"api/event_definitions/";

        // A GET with no body; the listener below captures the response for the background task.
        final JsonRequest req = new JsonRequest(this.settings, Request.Method.GET, url, null,
				this.retryCount, new Response.Listener<JSONObject>()
				{

					@Override
					public void onResponse(JSONObject response)
					{
						Logger.log(context, Logger.Level.INFO, Logger.Category.COMMAND, Logger.Type.CALLBACK, "SyncEventDefinitionsCommand", "executeOnline()", "SUCCESS");
						// Store the event definitions.
						new AsyncTask<Void, Void, Void>()
						{

							@Override
							protected Void doInBackground(Void... params)
							{
								try
								{
                                    final EventDefinitionTable table = EventDefinitionTable
                                            .getInstance();
                                    // The reset happens before the response is inspected, so a
                                    // missing or empty "items" array leaves no definitions stored.
                                    table.reset(getContext()); // Clean previous
                                    final JSONArray arr = response.optJSONArray("items");
									// ActiveDefinitions
                                    if ((arr == null) || (arr.length() == 0)) {
                                        // clearCache also runs on this early return, so cached
                                        // definitions do not outlive the reset.
                                        table.clearCache();
                                        return null;
                                    }
                                    for (int i = 0; i < arr.length(); i++)
                                    {
                                        try {
                                            JSONObject obj;
                                            obj = arr.getJSONObject(i);
                                            // optInt gives 0 for a missing "state", so such items
                                            // are skipped like any state other than 2.
                                            if ((obj != null)
                                                    && (obj.optInt("state") == 2))
                                            {
                                                table.saveDefinition(
                                                        EventDefinition.fromJson(obj), getContext());
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Logger.log(context, Logger.Level.ERROR, Logger.Category.COMMAND,
                                                    "SyncEventDefinitionsCommand",
                                                    "executeOnline()", e);
                                        }
                                    }
                                    table.clearCache();
								}
								catch (Exception e)
								{
									// Any other exception is only printed; onPostExecute still
									// broadcasts even if the table was left partly filled.
									e.printStackTrace();
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result)
							{
                                // onPostExecute runs after doInBackground has returned, so
                                // receivers of these broadcasts see the table already written.
                                context.sendBroadcast(new Intent(
                                        "com.lorvivel.android.ACTION_EVENT_DEFINITION_UPDATE"));
                                final Intent i = new Intent(
                                        "com.lorvivel.android.ACTION_EVENT_DEFINITION_DONE");
                                i.putExtra("com.lorvivel.android.EXTRA_PACKAGE", context.getPackageName());
                                context.sendBroadcast(i);
							};

						}.execute();
					}
				}, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						// The DONE broadcast is sent on failure too, so a listener waiting for it
						// hears back whether or not the download worked.
						handleRequestFailure(url, 0);
                        Intent intent = new Intent(
                                "com.lorvivel.android.ACTION_EVENT_DEFINITION_DONE");
                        intent.putExtra("com.lorvivel.android.EXTRA_PACKAGE", context.getPackageName());
                        context.sendBroadcast(intent);
					    Logger.log(context, Logger.Level.ERROR, Logger.Category.COMMAND, Logger.Type.CALLBACK, "SyncEventDefinitionsCommand", "executeOnline()",
								"FAILED: " + error);
					}
				});
            req.setSyncSource(this.syncSource.name());
            this.requestQueue.getQueue().add(req);
	}

	public static void startEventDefinitionsSync(Context context)
	{
		Intent i = new Intent(context, CommandService.class);
		i.putExtra("com.lorvivel.android.EXTRA_COMMAND", 25);
		context.startService(i);
	}

}
