/*
 * Fetches the capabilities assigned to an app uid from the API and stores them in CapabilityCache.
 * startSyncCapabilities asks CommandService to run the command under code 13, passing the uid as
 * an extra. The Intent constructor reads that extra back, and fillJson and the JSON constructor
 * carry it under the "appUid" key when the command is persisted. executeOnline sends one request
 * through CapabilitiesRequestBuilder and handles the outcome in a LoginResultListener: success
 * overwrites the cached capabilities, and an error is logged and passed to handleRequestFailure.
 */
package com.lorvivel.command;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorvivel.android.database.CapabilityCache;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.data.response.CapabilitiesResponse;
import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Command that requests the set of capabilities assigned to this application
 */
public class SyncCapabilitiesCommand extends ServiceCommand
{
	private String appUid;

	public SyncCapabilitiesCommand(Context context, Intent intent)
	{
		super(context, intent);
		this.appUid = intent.getStringExtra("com.lorvivel.android.EXTRA_APP_UID");
	}

	/**
	 * Rebuilt from persisted JSON; optString leaves an empty string when "appUid" is absent, which
	 * executeOnline treats like no uid.
	 */
	public SyncCapabilitiesCommand(Context context, JSONObject json)
	{
		super(context, json);
		this.appUid = json.optString("appUid");
	}

	@Override
	protected void fillJson(JSONObject json) throws JSONException
	{
		json.put("appUid", this.appUid);
	}

	/**
	 * Only queues the work; the uid may be null, and then executeOnline sends nothing unless
	 * DeviceUtils.isWeaveApp returns true.
	 */
	public static void startSyncCapabilities(Context context, String appUid)
	{
		Intent i = new Intent(context, CommandService.class);
		i.putExtra("com.lorvivel.android.EXTRA_COMMAND", 13);
		i.putExtra("com.lorvivel.android.EXTRA_APP_UID", appUid);
		context.startService(i);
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
        // A request goes out when a uid is set, or without one when DeviceUtils.isWeaveApp is
        // true; otherwise the command ends without logging or reporting a failure.
        if (!TextUtils.isEmpty(this.appUid) || DeviceUtils.isWeaveApp(context))

		{
			CapabilitiesRequestBuilder getAllCapabilitiesRequest = new CapabilitiesRequestBuilder(
					new ApiCall(this.context, this.appUid, ApiConfig.apiBaseUrl, 0, new LoginResultListener()
					{

						@Override
						public void onResultSuccess(BaseResponseData result, Object extra)
						{
							Logger.log(context, Logger.Level.INFO, Logger.Category.COMMAND, Logger.Type.CALLBACK, "SyncCapabilitiesCommand",
									"executeOnline()", "SUCCESS");
							// The result is cast without a check, so the request must deliver a
							// CapabilitiesResponse on success.
							CapabilityCache.getInstance().saveCapabilities(context, ((CapabilitiesResponse) result).getCapabilities());
						}

						@Override
						public void onResultError(String message, Object extra)
						{
							Logger.log(context, Logger.Level.ERROR, Logger.Category.COMMAND, Logger.Type.CALLBACK, "SyncCapabilitiesCommand",
									"executeOnline()", "FAILED: " + message);
                            handleRequestFailure("v1/capabilities?pageSize=100", 0);
						}

					}));
			getAllCapabilitiesRequest.execute();
		}
	}

}
