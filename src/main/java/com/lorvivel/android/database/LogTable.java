/*
 * Records log entries stamped with the current time in milliseconds, and exports and prunes them.
 * getRecentLogsAsJson returns up to 500 rows as JSON objects. deleteLogsInRange takes such an
 * array back and deletes every row between the timestamps of its first and last elements.
 * deleteOldLogs removes rows a week old or more.
 */
package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This table holds local platform logs
 */
public class LogTable extends BaseTableHandler {
    private static LogTable instance = null;


    public static LogTable getInstance() {
        if (instance == null) {
            instance = new LogTable();
        }

        return instance;
    }


    @Override
    public String getTableName() {
        return "logs";
    }


    @Override
    protected Priority getPriority() {
        return Priority.LOW;
    }


    /**
     * category is stored by its enum name, so reading it back yields that exact name text.
     */
    public void insertLog(Context context, Logger.Category category, String source, String content) {

        ContentValues values = new ContentValues();
        values.put("timestamp", System.currentTimeMillis());
        values.put("category", category.name());
        values.put("source", source);
        values.put("content", content);

        DatabaseHandler.getInstance(context).insert(getTableName(), values);
    }


    /**
     * Deletes logs older than a week
     */
    public void deleteOldLogs(Context context) {

        // 7 x 24 x 3600 x 1000 = 604,800,000 ms, small enough for an int product before it widens
        // to long.
        long WEEK_IN_MILLI = 7 * 24 * 3600 * 1000; // ms

        // The bound is inclusive, so a row exactly one week old is deleted too; insertLog's
        // millisecond timestamps match this millisecond cutoff.
        String where = "timestamp <= " + (System.currentTimeMillis() - WEEK_IN_MILLI);

        DatabaseHandler.getInstance(context).delete(getTableName(), where, null);
    }


    public void deleteLogsInRange(Context context, JSONArray logs) {

        if (logs != null && logs.length() > 0) {
            try {
                // optLong gives 0 for a missing timestamp, so a first element without one makes
                // the range start at 0. Rows are deleted by range, not by identity, so any row
                // whose timestamp falls between the two bounds goes, whether or not it was in the
                // array; if the first timestamp exceeds the last, nothing matches.
                String where = "timestamp >= " + ((JSONObject) logs.get(0)).optLong("timestamp")
                               + " AND timestamp <= "
                               + ((JSONObject) logs.get(logs.length() - 1)).optLong("timestamp");

                DatabaseHandler.getInstance(context).delete(getTableName(), where, null);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public JSONArray getRecentLogsAsJson(Context context) {
        JSONArray jsonArray = new JSONArray();

        String table = getTableName();

        // At most this many rows are asked for in one export.
        final int total = 500;

        Cursor c =
                DatabaseHandler.getInstance(context).query(table, null, null, null, getColumns(), null, "timestamp", String.valueOf(total));

        if (c != null) {
            try {

                c.moveToFirst();
                while (!c.isAfterLast()) {

                    JSONObject json = new JSONObject();

                    // A failed put leaves the object partly filled, and it is still added to the
                    // array; the keys match those cursorToJson builds.
                    try {
                        long key = c.getLong(c.getColumnIndex("timestamp"));
                        json.put("timestamp", key);
                        json.put("category", c.getString(c.getColumnIndex("category")));
                        json.put("source", c.getString(c.getColumnIndex("source")));
                        json.put("content", c.getString(c.getColumnIndex("content")));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    jsonArray.put(json);

                    c.moveToNext();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
        }

        return jsonArray;
    }


    @Override
    public JSONObject cursorToJson(Cursor cursor, Consts.SyncSource syncSource) {
        JSONObject json = new JSONObject();

        try {
            long key = cursor.getLong(cursor.getColumnIndex("timestamp"));
            json.put("timestamp", key);
            json.put("category", cursor.getString(cursor.getColumnIndex("category")));
            json.put("source", cursor.getString(cursor.getColumnIndex("source")));
            json.put("content", cursor.getString(cursor.getColumnIndex("content")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
