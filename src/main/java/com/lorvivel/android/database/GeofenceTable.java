/*
 * Keeps one row per geofence transition, with the user's position, distance and accuracy, and
 * hands those rows out for syncing. insertFence writes a row, getAllAsJson reads every row through
 * cursorToJson and tags each with the given sync source, and deleteFences takes such an array back
 * to remove each row by its related_node_id and timestamp pair. That array must therefore keep
 * those two keys as they were read. The single instance lives in InstanceHolder and is created on
 * the first getInstance call.
 */
package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.geofence.LorvivelFence;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceTable extends BaseTableHandler {

    @Override
    protected String getTableName() {
        return "geofencing";
    }


    @Override
    protected Priority getPriority() {
        return Priority.HIGH;
    }


    /**
     * The JVM initialises the holder class on first access, so INSTANCE is built once and lazily
     * without explicit locking.
     */
    public static GeofenceTable getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Bound arguments carry both values, and the timestamp goes in as its decimal text, e.g. 1234
     * becomes "1234"; the count DatabaseHandler.delete reports is what deleteFences adds up.
     */
    public int deleteByRelatedNodeAndTimestamp(Context context, String relatedId, long timestamp) {
        String where = "related_node_id=? AND timestamp =?";
        return DatabaseHandler.getInstance(context)
                              .delete(getTableName(), where, new String[] { relatedId, String.valueOf(timestamp) });
    }


    /**
     * Writes a fence transition together with the user's location to the DB
     */
    public synchronized long insertFence(Context context,
                                         LorvivelFence fence,
                                         long timestamp,
                                         double accuracy,
                                         double centerLatitude,
                                         double centerLongitude,
                                         double range) {
        // ENTERING is stored as 1 and every other fence type as 0 in the entrance column.
        boolean entrance = fence.getFenceType() == LorvivelFence.LorvivelFenceType.ENTERING;

        ContentValues values = new ContentValues();
        values.put("related_node_id", fence.getNodeId());
        values.put(DatabaseHelper.IS_ENTRANCE_COLUMN, entrance ? 1 : 0);
        // centerLatitude and centerLongitude go into the user-location columns and range into the
        // distance-from-center column; cursorToJson reads the same columns back under the same
        // keys.
        values.put(DatabaseHelper.USER_LOCATION_LAT_COLUMN, centerLatitude);
        values.put(DatabaseHelper.USER_LOCATION_LON_COLUMN, centerLongitude);
        values.put(DatabaseHelper.USER_DISTANCE_FROM_CENTER_COLUMN, range);
        values.put("timestamp", timestamp);
        values.put(DatabaseHelper.ACCURACY_COLUMN, accuracy);

        // Returns whatever insert returns for the new row.
        return DatabaseHandler.getInstance(context).insert(getTableName(), values);
    }


    public JSONObject cursorToJson(Cursor cursor) {

        String relatedNodeId = cursor.getString(cursor.getColumnIndex("related_node_id"));
        int isEntrance = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.IS_ENTRANCE_COLUMN));
        double userLat = cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.USER_LOCATION_LAT_COLUMN));
        double userLon = cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.USER_LOCATION_LON_COLUMN));
        double distance = cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.USER_DISTANCE_FROM_CENTER_COLUMN));
        long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        double accuracy = cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.ACCURACY_COLUMN));

        // Each put sits in its own try, so one failing key (for a double, a NaN or infinite value
        // makes put throw) is left out while the other six are still set.
        JSONObject row = new JSONObject();
        try {
            row.put("related_node_id", relatedNodeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            row.put(DatabaseHelper.USER_LOCATION_LAT_COLUMN, userLat);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            row.put(DatabaseHelper.USER_LOCATION_LON_COLUMN, userLon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            row.put(DatabaseHelper.IS_ENTRANCE_COLUMN, isEntrance);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            row.put(DatabaseHelper.USER_DISTANCE_FROM_CENTER_COLUMN, distance);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            row.put("timestamp", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            row.put(DatabaseHelper.ACCURACY_COLUMN, accuracy);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return row;
    }


    /**
     * Retrieves all fences from DB as json array
     */
    public JSONArray getAllAsJson(Context context, Consts.SyncSource syncSource) {
        JSONArray fences = new JSONArray();

        String table = getTableName();

        Cursor c = DatabaseHandler.getInstance(context).query(table, null, null, null, null, null, null, null);

        if (c != null) {
            try {
                // On an empty table moveToFirst finds no row and isAfterLast is already true, so
                // the loop never runs and an empty array is returned.
                c.moveToFirst();
                while (!c.isAfterLast()) {

                    JSONObject row = cursorToJson(c);

                    try {
                        row.put("syncSource", syncSource);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    fences.put(row);

                    c.moveToNext();
                }

            } catch (Exception e) {
                // An exception part way through keeps the rows already added to the array, and the
                // cursor is closed in finally either way.
                e.printStackTrace();

            } finally {
                c.close();
            }
        }

        return fences;
    }


    public int deleteFences(Context context, JSONArray fences) {

        int count = 0;

        // Each element is handled alone: one that is not an object or lacks either key is skipped
        // with a printed trace and the loop goes on.
        for (int i = 0; i < fences.length(); i++) {

            try {
                JSONObject syncedFence = fences.getJSONObject(i);

                String relatedNodeId = syncedFence.getString("related_node_id");
                long timeStamp = syncedFence.getLong("timestamp");

                // A pair shared by several rows deletes all of them, so the sum can exceed the
                // array length; a pair already deleted adds 0.
                count += deleteByRelatedNodeAndTimestamp(context, relatedNodeId, timeStamp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return count;
    }


    private static class InstanceHolder {

        private final static GeofenceTable INSTANCE = new GeofenceTable();


        private InstanceHolder() {
            // do nothing
        }
    }
}
