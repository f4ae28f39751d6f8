/*
 * Refreshes the local DeviceTable from "api/devices.json". The GET response is handled in an
 * AsyncTask that first parses every entry of the "devices" array into a Device, and only then
 * resets and refills the table. Because of that order, a parse failure leaves the previous rows
 * untouched. A failed request is logged and passed to handleRequestFailure. startKnownDevicesSync
 * queues the command with CommandService under code 12.
 */
package com.lorvivel.command;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.database.DeviceTable;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.resources.device.Device;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Command responsible for refreshing this device's known {@link Device}s
 */
public class SyncKnownDevicesCommand extends ServiceCommand
{

	public SyncKnownDevicesCommand(Context context, JSONObject json)
	{
		super(context, json);
	}

	public SyncKnownDevicesCommand(Context context, Intent intent)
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
        return true;
    }

	@Override
	public void executeOnline()
	{
		final String url = ApiConfig.apiBaseUrl+"api/devices.json";

		final JsonRequest req = new JsonRequest(
                this.settings, Request.Method.GET, url, null, this.retryCount,
                new Response.Listener<JSONObject>()
				{

					@Override
					public void onResponse(JSONObject response)
					{
                        Logger.log(context, Logger.Level.INFO, Logger.Category.COMMAND,
                                Logger.Type.CALLBACK, "SyncKnownDevicesCommand", "executeOnline()",
                                "SUCCESS");
                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... params) {
                                // Devices are collected here first so that a parse failure never
                                // reaches the reset below.
                                final ArrayList<Device> devices = new ArrayList<Device>();
                                try
                                {
                                    // getJSONArray throws when "devices" is missing, which jumps
                                    // to the catch before reset runs.
                                    JSONArray dArr = response.getJSONArray("devices");
                                    for (int i = 0; i < dArr.length(); i++)
                                    {
                                        Device d;
                                        d = Device.fromJson(dArr.getJSONObject(i));
                                        devices.add(d);
                                    }
                                    // After the reset, an exception while saving leaves the table
                                    // holding only the devices saved before it.
                                    DeviceTable.getInstance().reset(getContext());
                                    for (Device device : devices)
                                    {
                                        DeviceTable.getInstance().saveDevice(
                                                getContext(), device);
                                    }
                                }
                                catch (Exception e)
                                {
                                    // Errors here are only printed; no failure handling or retry
                                    // follows a bad response.
                                    e.printStackTrace();
                                }
                                return null;
                            }

                        }.execute();
					}
				}, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						handleRequestFailure(url, 0);
						Logger.log(context, Logger.Level.ERROR, Logger.Category.COMMAND, Logger.Type.CALLBACK, "SyncKnownDevicesCommand", "executeOnline()", "FAILED: " + error);
					}
				});
		req.setSyncSource(this.syncSource.name());
		// Marked as needing authentication, unlike the event-definitions GET, which sets no such
		// flag.
		req.setRequiresAuth(true);
		this.requestQueue.getQueue().add(req);
	}

	public static void startKnownDevicesSync(Context context)
	{
		// Only queues the command; CommandService creates it from the command code 12 extra.
		Intent i = new Intent(context, CommandService.class);
		i.putExtra("com.lorvivel.android.EXTRA_COMMAND", 12);
		context.startService(i);
	}
}
