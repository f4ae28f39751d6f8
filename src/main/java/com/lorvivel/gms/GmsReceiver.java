package com.lorvivel.gms;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.DataSyncUtils;
import com.lorvivel.android.database.DatabaseHandler;
import com.lorvivel.android.utils.LocationHelper;
import com.lorvivel.android.utils.Logger;

import java.util.ArrayList;

/**
 * Receives the geofence transitions that GeofenceRegistrar registers (as proximity alerts of the
 * location service; the fences are kept in the geofences table). A transition asks for an exact
 * location and a sync. unregister() removes every registered fence.
 */
public class GmsReceiver extends BroadcastReceiver {

    public static final String ACTION_GEOFENCE_TRANSITION = "com.lorvivel.gms.ACTION_GEOFENCE_TRANSITION";
    static final String EXTRA_GEOFENCE_ID = "com.lorvivel.gms.EXTRA_GEOFENCE_ID";
    static final String TABLE = "geofences";

    /**
     * Told of each transition, besides the default handling.
     */
    public interface GeofenceListener {
        void onGeofenceTransition(String geofenceId, boolean entering);
    }

    private Context context;
    private GeofenceListener listener;

    /** Used by the system when the receiver is declared in the manifest. */
    public GmsReceiver() {
    }

    public GmsReceiver(Context context, GeofenceListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String id = intent.getStringExtra(EXTRA_GEOFENCE_ID);
        boolean entering = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false);
        Logger.log(context.getApplicationContext(), Logger.Level.INFO, Logger.Category.GEOFENCE, Logger.Type.LOCATION, "GmsReceiver", "onReceive()",
                   (entering ? "entering " : "exiting ") + id);
        if (listener != null) {
            listener.onGeofenceTransition(id, entering);
        }
        LocationHelper.getInstance().requestLocationUpdate(context.getApplicationContext(), BasePriority.PriorityLevel.PRIORITY_HIGH_ACCURACY);
        DataSyncUtils.syncWithServerIfNecessary(context.getApplicationContext(), true, false, Consts.SyncSource.GeofenceEvent);
    }

    /**
     * Removes every fence of the given type, or of every type when geofenceType is negative.
     */
    static void removeGeofences(Context context, int geofenceType) {
        String selection = geofenceType >= 0 ? "geofence_type = ?" : null;
        String[] args = geofenceType >= 0 ? new String[]{String.valueOf(geofenceType)} : null;
        ArrayList<String> ids = new ArrayList<>();
        Cursor cursor = DatabaseHandler.getInstance(context).query(TABLE, new String[]{"lorvivel_id"}, selection, args, null, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String id : ids) {
            try {
                if (locationManager != null) {
                    locationManager.removeProximityAlert(pendingIntent(context, id));
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        DatabaseHandler.getInstance(context).delete(TABLE, selection, args);
    }

    static PendingIntent pendingIntent(Context context, String geofenceId) {
        Intent intent = new Intent(context, GmsReceiver.class);
        intent.setAction(ACTION_GEOFENCE_TRANSITION);
        intent.putExtra(EXTRA_GEOFENCE_ID, geofenceId);
        return PendingIntent.getBroadcast(context, geofenceId != null ? geofenceId.hashCode() : 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    static void saveGeofence(Context context, String id, double lat, double lng, int radius, long expiration, int geofenceType) {
        ContentValues values = new ContentValues();
        values.put("lorvivel_id", id);
        values.put("lat", lat);
        values.put("lng", lng);
        values.put("radius", radius);
        values.put("expiration_duration", expiration);
        values.put("geofence_type", geofenceType);
        DatabaseHandler.getInstance(context).insert(TABLE, values);
    }

    public void unregister() {
        if (context != null) {
            removeGeofences(context.getApplicationContext(), -1);
        }
    }
}
