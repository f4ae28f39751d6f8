package com.lorvivel.command;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.LocationsLoggingTableHandler;
import com.lorvivel.android.object.LocationFix;
import com.lorvivel.android.service.location.LocationUpdatesIntentService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.TimeUtils;
import com.lorvivel.gms.BasePriority;
import com.lorvivel.gms.LocationClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Command for performing location updates.
 */
public class LocationRegistrationCommand extends ServiceCommand implements com.lorvivel.gms.LocationCallbacks {

	/**
	 * Null when built from JSON, since only the Intent constructor builds the client.
	 */
	private LocationClient locationClient;
	
	public LocationRegistrationCommand(Context context, Intent intent) {
		super(context, intent);
		startLocationUpdates();
	}

	public LocationRegistrationCommand(Context context, JSONObject json) {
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

	/**
	 * Throws if this instance came from JSON, because the client was never built.
	 */
	@Override
	public void onStart() {
		locationClient.connect();
	}

	@Override
	public boolean needsLocation() {
		return false;
	}

	@Override
	protected void fillJson(JSONObject json) throws JSONException {}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Unreachable in practice, since this callback comes from an existing client; it rebuilds
		// the client without connecting.
		if (locationClient == null) {
			startLocationUpdates();
		}
		else {
			locationClient.requestLocationUpdates();
		}
	}
	
	private void startLocationUpdates() {
		locationClient = new LocationClient(context, this, getClass().getSimpleName());
		locationClient.setInterval(CoreManager.getInstance().getConfig().locationInterval);
		locationClient.setPriority(BasePriority.PriorityLevel.PRIORITY_BALANCED_POWER_ACCURACY);
		// Fastest interval equals the normal one, so fixes do not come more often than the
		// configured interval.
		locationClient.setFastestInterval(CoreManager.getInstance().getConfig().locationInterval);
		locationClient.build();
	}
	
	/**
	 * Helper method used for restarting the location request if necessary.
	 *  
	 * @param context
	 */
	public static void restartLocationIfNecessary(Context context, Class requestClass) {
		LocationFix prevLocation = LocationUpdatesIntentService.getLastLocation(context);
		long lastRestart = Preferences.getInstance(context).getLastRestart();
		// No recorded location always forces a restart, whatever the time of the last restart.
		boolean restartNecessary = prevLocation == null || isLocationStale(prevLocation.getTimestamp(), lastRestart);
		if (restartNecessary) {
			LocationClient.removeLocationUpdates(context);
			// Recording the restart time here keeps later calls from restarting again within five
			// minutes.
			Preferences.getInstance(context).setLastRestart(System.currentTimeMillis());
			Intent intent = new Intent(context, requestClass);
			// Command id 21 is the one this restart sends to the given service class.
			intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 21);
			context.startService(intent);
		}
		Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.COMMAND, Logger.Type.LOCATION, "LocationRegistrationCommand", "restartLocationIfNecessary()", "restartNecessary: " + restartNecessary);
	}
	
	private static boolean isLocationStale(long workTime, long lastRestartTime) {
		long currentTime = System.currentTimeMillis();
		// abs() counts a timestamp in the future as old too.
		long timeSinceLocationUpdate = Math.abs(currentTime - workTime);
		long timeSinceLastRestart = currentTime - lastRestartTime;
		boolean lastLocationIsSickToLong = timeSinceLocationUpdate >= Consts.LOCATION_STALE_THRESHOLD;
		// Five minutes, so a slow first fix after a restart does not set off another restart.
		boolean lastRestartIsABitOld = timeSinceLastRestart >= 5 * 60 * 1000;
		return lastLocationIsSickToLong && lastRestartIsABitOld;
	}

	/**
	 * Forwards every fix as continuous; unlike the exact command, nothing stops the client here.
	 */
	@Override
	public void onLocationChanged(final Location location) {
		long locationTime = location.getTime();
		logger.log(Logger.Level.DEBUG, Logger.Category.COMMAND, Logger.Type.LOCATION, "LocationRegistrationCommand", "onLocationChanged()", null);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !TimeUtils.isRecent(locationTime)){
			// Replace a stale fix time with one derived from the elapsed realtime
			location.setTime(TimeUtils.convertElapsedNanos(location.getElapsedRealtimeNanos()));
		}
		Intent locationsUpdateIntent = new Intent(context, LocationUpdatesIntentService.class);
		locationsUpdateIntent.putExtra("LOCATION_UPDATE_SOURCE", LocationsLoggingTableHandler.LocationSource.continuous);
		locationsUpdateIntent.putExtra("com.lorvivel.android.location.ACTION_LOCATION_CHANGE_SOURCE", "LocationAndActivityUpdatesRegistrationCommand : onLocationChanged");
		locationsUpdateIntent.putExtra("com.lorvivel.android.location.ACTION_LOCATION_CHANGE", location);
		context.startService(locationsUpdateIntent);
	}
}
