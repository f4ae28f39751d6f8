package com.lorvivel.command;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.lorvivel.android.database.LocationsLoggingTableHandler;
import com.lorvivel.android.service.location.LocationUpdatesIntentService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.TimeUtils;
import com.lorvivel.gms.BasePriority;
import com.lorvivel.gms.LocationCallbacks;
import com.lorvivel.gms.LocationClient;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Command for performing a single exact location update.
 */
public class GetExactLocationCommand extends ServiceCommand implements LocationCallbacks {
	
	/**
	 * Shared by every instance, so only one exact-location request runs at a time; a second
	 * onStart while one is active does nothing.
	 */
	private static Boolean locationRunning = false;
	protected LocationClient locationClient;
	
	private Handler handler;

	public GetExactLocationCommand(Context context, Intent intent) {
		super(context, intent);
		// A missing or wrongly typed accuracy extra falls back to high accuracy.
		Serializable priority = intent.getSerializableExtra("com.lorvivel.android.EXTRA_ACCURACY");
		BasePriority.PriorityLevel priorityLevel = priority instanceof BasePriority.PriorityLevel ? (BasePriority.PriorityLevel) priority : BasePriority.PriorityLevel.PRIORITY_HIGH_ACCURACY;
		locationClient = new LocationClient(this.context, this, getClass().getSimpleName());
		locationClient.setPriority(priorityLevel);
		// One update is enough; onLocationChanged stops the client after the first fix.
		locationClient.setNumUpdates(1);
		locationClient.setInterval(30000L);
		locationClient.build();
		handler = new Handler();
	}

	@Override
	public void executeOnline() {
		// nothing to perform here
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
	public void onStart() {
		// Both onStart and stopLocation lock on this Boolean, which is the object they share.
		synchronized (locationRunning) {
			if (!locationRunning) {
				locationRunning = true;
				locationClient.connect();
				// Give up on the update if no fix arrives in time
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						stopLocation();
					}
				}, 10000L);
			}
			return;
		}
	}
	

	@Override
	public boolean needsLocation() {
		return false;
	}

	@Override
	protected void fillJson(JSONObject json) throws JSONException {}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		locationClient.requestLocationUpdates();
	}

	@Override
	public void onLocationChanged(Location location) {
		long locationTime = location.getTime();
		Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.COMMAND, Logger.Type.LOCATION, "GetExactLocationCommand", "onLocationChanged()", "location time " + locationTime);
		// getElapsedRealtimeNanos needs API 17, so older devices keep the fix time as reported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !TimeUtils.isRecent(locationTime)) {
			// Replace a stale fix time with one derived from the elapsed realtime
			location.setTime(TimeUtils.convertElapsedNanos(location.getElapsedRealtimeNanos()));
		}
		Intent locationsUpdateIntent = createLocationIntent(context);
		locationsUpdateIntent.putExtra("com.lorvivel.android.location.ACTION_LOCATION_CHANGE", location);
		locationsUpdateIntent.putExtra("com.lorvivel.android.location.ACTION_LOCATION_CHANGE_SOURCE", getClass().getSimpleName() + " : onLocationChanged");
		context.startService(locationsUpdateIntent);
		// Clears the pending timeout and releases the running flag once the single fix has been
		// handed off.
		stopLocation();
	}
	
	/**
	 * Runs from either the fix callback or the timeout; removing all handler callbacks keeps the
	 * other path from firing afterwards.
	 */
	private void stopLocation() {
		synchronized (locationRunning) {
			handler.removeCallbacksAndMessages(null);
			locationClient.disconnect();
			locationRunning = false;
		}
	}
	
	public Intent createLocationIntent(Context context) {
		Intent intent = new Intent(context, LocationUpdatesIntentService.class);
		// Tags the fix as on demand, apart from the continuous updates sent by
		// LocationRegistrationCommand.
		intent.putExtra("LOCATION_UPDATE_SOURCE", LocationsLoggingTableHandler.LocationSource.onDemand);
		return intent;
	}
}
