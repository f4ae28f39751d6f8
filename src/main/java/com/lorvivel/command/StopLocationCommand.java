package com.lorvivel.command;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Command that clears the location updates pending intent.
 */
public class StopLocationCommand extends ServiceCommand {

	public StopLocationCommand(Context context, Intent intent) {
		super(context, intent);
	}

	public StopLocationCommand(Context context, JSONObject json) {
		super(context, json);
	}

	@Override
	public boolean requiresNetwork() {
		return false;
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public void executeOnline() {}

	@Override
	public void onStart() {
		// Acts in onStart rather than executeOnline, since the command needs no network.
		LocationPendingIntents.getInstance(getContext()).setPendingIntent((PendingIntent) null);
	}

	@Override
	public boolean needsLocation() {
		return false;
	}

	@Override
	protected void fillJson(JSONObject json) throws JSONException {}
}
