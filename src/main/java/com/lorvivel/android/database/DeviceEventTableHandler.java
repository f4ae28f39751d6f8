/*
 * Stores activity recognition samples in the recognition table, one row per ActivityItem, and
 * reads them back. New rows are written with synced_with_server set to no. getUnsyncedActivities
 * reads those rows, markSyncedInRange switches a timestamp range to yes, and deleteOlderThan
 * removes only rows already marked yes. isSyncable always returns false for this table.
 */
package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.command.ActivityItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DeviceEventTableHandler extends BaseTableHandler implements JsonRowConverter {

    private static DeviceEventTableHandler instance = null;

    /**
     * Created on the first call and shared by every later call.
     */
    public static DeviceEventTableHandler getInstance() {
        if (instance == null) {
            instance = new DeviceEventTableHandler();
        }

        return instance;
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    @Override
    protected String getTableName() {
        return "recognition";
    }

    @Override
    public boolean isSyncable(Context context) { return false; }

    /**
     * Sub-activities and probable activities are stored as JSON text through toString and parsed
     * back in readActivity.
     */
    private ContentValues toContentValues(ActivityItem activityItem) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("activity_type", activityItem.activityType);
        contentValues.put("confidence", activityItem.getConfidence());

        contentValues.put("name", activityItem.name);
        contentValues.put("timestamp", activityItem.startTime);
        contentValues.put("source", activityItem.source);
        contentValues.put("synced_with_server", "no");
        contentValues.put("subActivityList", activityItem.subActivities.toString());
        contentValues.put("timezone", activityItem.timezone);
        contentValues.put("probable_activities", activityItem.probableActivities.toString());
        return contentValues;
    }

    /**
     * Returns up to 500 unsynced items, oldest first. The cap is applied while iterating, not in
     * the query. The list comes back empty when nothing matches or the read fails.
     */
    public ArrayList<ActivityItem> getUnsyncedActivities(Context context) {
        ArrayList<ActivityItem> activities = new ArrayList<ActivityItem>();
        String where = "synced_with_server = 'no'";
        Cursor cursor = DatabaseHandler.getInstance(context).query(getTableName(), null, where, null, null, null,
                "timestamp", null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                for (int i = 0; !cursor.isAfterLast() && i < 500; i++) {
                    ActivityItem activityItem = readActivity(context, cursor);
                    activities.add(activityItem);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                cursor.close();
            }
        }

        return activities;
    }

    /**
     * Inclusive on both ends; the return value is the number of rows changed, so 0 means no row
     * fell in the range.
     */
    public int markSyncedInRange(Context context, long timestampStart, long timestampEnd) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("synced_with_server", "yes");
        String where =
                "timestamp >= '" + timestampStart + "' AND " +
                        "timestamp <= '" + timestampEnd + "'";
        int affected = DatabaseHandler.getInstance(context).update(getTableName(), contentValues, where, null);
        return affected;
    }

    /**
     * Deletes synced rows with a timestamp from 0 up to the given value, inclusive; unsynced rows
     * are kept however old they are.
     */
    public int deleteOlderThan(Context context, long timestamp) {
        String where = "timestamp >= '0' AND " +
                "timestamp <= '" + timestamp + "' AND " +
                "synced_with_server='yes'";
        return DatabaseHandler.getInstance(context).delete(getTableName(), where, null);
    }

    /**
     * Every saved item starts as unsynced, because toContentValues sets synced_with_server to no.
     */
    public void saveActivity(Context context, ActivityItem activityItem) {
        ContentValues contentValues = toContentValues(activityItem);
        DatabaseHandler.getInstance(context).insert(getTableName(), contentValues);
    }

    /**
     * Columns are read by name. The two JSON columns are checked for -1 so that a table without
     * them still loads, and text that fails to parse leaves that field as the constructor set it.
     */
    private ActivityItem readActivity(Context context, Cursor cursor) {
        ActivityItem item = new ActivityItem(context);
        item.name = (cursor.getString(cursor.getColumnIndex("name")));
        item.activityType = (cursor.getInt(cursor.getColumnIndex("activity_type")));
        item.confidence = (cursor.getInt(cursor.getColumnIndex("confidence")));
        item.startTime = (cursor.getLong(cursor.getColumnIndex("timestamp")));
        item.source = (cursor.getString(cursor.getColumnIndex("source")));
        item.timezone = (cursor.getString(cursor.getColumnIndex("timezone")));
        try {
            int index = cursor.getColumnIndex("subActivityList");
            if (index != -1) {
                String sActivities = cursor.getString(index);
                if (sActivities != null) {
                    item.setSubActivities(new JSONArray(sActivities));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            int index = cursor.getColumnIndex("probable_activities");
            if (index != -1) {
                String sActivities = cursor.getString(index);
                if (sActivities != null) {
                    item.probableActivities = new JSONArray(sActivities);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }
}
