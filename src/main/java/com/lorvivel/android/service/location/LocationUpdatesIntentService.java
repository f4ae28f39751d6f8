package com.lorvivel.android.service.location;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;

import com.lorvivel.android.database.LocationsLoggingTableHandler;
import com.lorvivel.android.object.LocationFix;
import com.lorvivel.android.utils.LocationHelper;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the location fixes of LocationRegistrationCommand (continuous) and
 * GetExactLocationCommand (on demand): stores each in the locations log, keeps it as the last fix,
 * hands it to the detection engine and updates the current place.
 */
public class LocationUpdatesIntentService extends IntentService {

    public static final String EXTRA_LOCATION = "com.lorvivel.android.location.ACTION_LOCATION_CHANGE";
    public static final String EXTRA_LOCATION_SOURCE = "com.lorvivel.android.location.ACTION_LOCATION_CHANGE_SOURCE";
    public static final String EXTRA_UPDATE_SOURCE = "LOCATION_UPDATE_SOURCE";

    private static final String PREFS = "LOCATION_UPDATES_PREFS";
    private static final String KEY_LAST_FIX = "KEY_LAST_LOCATION_FIX";

    public LocationUpdatesIntentService() {
        super(LocationUpdatesIntentService.class.getSimpleName());
    }

    /**
     * The last stored fix, or null when there is none.
     */
    public static LocationFix getLastLocationFix(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LAST_FIX, null);
        if (json == null) {
            return null;
        }
        try {
            LocationFix fix = LocationFix.fromJson(new JSONObject(json));
            fix.timestamp = fix.getTime();
            return fix;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static LocationFix getLastLocation(Context context) {
        return getLastLocationFix(context);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Location location = intent.getParcelableExtra(EXTRA_LOCATION);
        if (location == null) {
            return;
        }
        Object source = intent.getSerializableExtra(EXTRA_UPDATE_SOURCE);
        LocationsLoggingTableHandler.LocationSource locationSource = source instanceof LocationsLoggingTableHandler.LocationSource
                ? (LocationsLoggingTableHandler.LocationSource) source : LocationsLoggingTableHandler.LocationSource.continuous;
        Context context = getApplicationContext();
        Logger.log(context, Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.LOCATION, getClass().getSimpleName(), "onHandleIntent()",
                   locationSource.name() + " from " + intent.getStringExtra(EXTRA_LOCATION_SOURCE));

        LocationsLoggingTableHandler.getInstance().insertLocation(context, location, locationSource);

        LocationFix fix = LocationFix.fromLocation(location);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_LAST_FIX, fix.toJson().toString()).apply();

        Tracker.getInstance(context).updateLocationChannelData(location);
        LocationHelper.getInstance().updateCurrentPlace(context, location.getLatitude(), location.getLongitude());
    }
}
