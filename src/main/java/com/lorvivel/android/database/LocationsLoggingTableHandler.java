/*
 * Logs location fixes into the location_loging table; each row holds a JSON snapshot of the fix
 * plus its time in milliseconds. loadRecords returns only rows not yet marked synced.
 * deleteInRange marks a range as synced, and compact later deletes synced rows older than a day.
 * isSyncable reports whether the oldest row has waited longer than the configured locations sync
 * interval.
 */
package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;
import android.os.Build;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.command.CoreManager;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationsLoggingTableHandler extends BaseTableHandler implements JsonRowConverter {

    private static LocationsLoggingTableHandler instance = null;

    public static LocationsLoggingTableHandler getInstance() {
        if (instance == null) {
            instance = new LocationsLoggingTableHandler();
        }

        return instance;
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    @Override
    protected String getTableName() {
        return "location_loging";
    }

    /**
     * Returns the stored JSON with syncSource added when one is given; the result is null for an
     * empty cursor or for text that fails to parse.
     */
    @Override
    public JSONObject cursorToJson(Cursor cursor, Consts.SyncSource syncSource) {
        JSONObject jsonObject = null;
        try {
            if (cursor != null && cursor.getCount() > 0) {

                jsonObject = new JSONObject(cursor.getString(cursor.getColumnIndex("location_json_data")));
                    if (syncSource != null) {
                        jsonObject.put("syncSource", syncSource);
                    }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String getOrderColumn() {
        return "location_json_data";
    }

    /**
     * Age is measured from the oldest row, synced or not. For example, an oldest row 2,700,000 ms
     * old against a 1,800,000 ms interval is syncable, while an empty table gives age 0 and is
     * not.
     */
    @Override
    public boolean isSyncable(Context context) {
        long oldestTimestamp = getOldestTimestamp(context);
        long age = System.currentTimeMillis() - oldestTimestamp;
        boolean isSyncable = age > CoreManager.getInstance().getConfig().locationsSyncInterval;
        return isSyncable;
    }

    /**
     * The collection is ignored; every load is limited to unsynced rows.
     */
    @Override
    protected String selectionForCollection(String collection) {
        return "synced_with_server = 'no'";
    }

    private ContentValues buildContentValues(Context context, Location location, LocationSource source) {
        ContentValues contentValues = new ContentValues();
        JSONObject jObj = null;
        try {
            jObj = new JSONObject();
            jObj.put("lon", location.getLongitude());
            jObj.put("lat", location.getLatitude());
            jObj.put("alt", location.getAltitude());
            jObj.put("battery", DeviceUtils.getBatteryLevel(context));
            jObj.put("horisontal_accuracy", location.getAccuracy());
            jObj.put("provider", location.getProvider());
            CoreManager.getInstance();
            jObj.put("application", CoreManager.getAppLabel(context));
            if (Build.VERSION.SDK_INT >= 17) {
                jObj.put("elapsed_realtime_nanos", location.getElapsedRealtimeNanos());
            }
            jObj.put("bearing", location.getBearing());
            jObj.put("speed", location.getSpeed());
            // The JSON time is in seconds, while the timestamp column keeps milliseconds.
            jObj.put("timestamp", location.getTime() / 1000);
            jObj.put("timezone", TimeZone.getDefault().getID());
            // getOffset gives milliseconds east of UTC, so dividing by -3,600,000 yields hours
            // with the sign flipped; for example, UTC+2 gives 7,200,000 and stores -2.0.
            jObj.put("utc_offset", TimeZone.getDefault().getOffset(location.getTime()) / -3600000d);
            jObj.put("source",source);
            contentValues.put("location_json_data", jObj.toString());
            contentValues.put("timestamp", location.getTime());
        } catch (JSONException e) {
            // A JSON failure returns null ContentValues instead of a partial row.
            contentValues = null;
        }
        return contentValues;
    }

    public int insertLocation(Context context, Location location, LocationSource source) {
        ContentValues contentValues = buildContentValues(context, location, source);
        long id = DatabaseHandler.getInstance(context).insert(getTableName(), contentValues);
        return (int)id;
    }

    public enum LocationSource{
        continuous,
        onDemand,
        otherApps,
        none,

    }

    /**
     * Compiled on first use and reused by every later call.
     */
    private SQLiteStatement countStatement;

    public long getOldestTimestamp(Context context){

        if (countStatement == null) {
            String sql = "SELECT MIN(timestamp) FROM " + getTableName();
            countStatement = DatabaseHandler.getInstance(context).compileStatement(sql);
        }

        long t;
        try{
            t = countStatement.simpleQueryForLong();
            // MIN over an empty table is NULL, which reads as 0, so the current time is used
            // instead; the same happens when the query throws.
            if(t == 0){
                t = System.currentTimeMillis();
            }
        }
        catch(Exception e){
            Logger.logExceptionWithContext(context.getApplicationContext(), Logger.Level.ERROR, Logger.Category.DATABASE, "LocationsLoggingTableHandler", "getOldestTimestampLogged", e);
            t = System.currentTimeMillis();
        }
        return t;
    }


    /**
     * Deletes synced rows that are at least 24 hours old, that is, 86,400,000 ms before now;
     * unsynced rows are kept.
     */
    public int compact(Context context) {
        String where = "timestamp <= '" + (System.currentTimeMillis() - (1000*60*60*24L)) + "' AND " +
                "synced_with_server='yes'";
        return DatabaseHandler.getInstance(context).delete(getTableName(), where, null);
    }

    /**
     * Unlike the base class, this only marks rows in the inclusive range as synced and leaves
     * their removal to compact.
     */
    public int deleteInRange(Context context, long timeStart, long timeEnd) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("synced_with_server", "yes");
        int affected = DatabaseHandler.getInstance(context).update(getTableName(), contentValues, buildTimeRangeClause(timeStart, timeEnd), null);
        return affected;
    }
}
