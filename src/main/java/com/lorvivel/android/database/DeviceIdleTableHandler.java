package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.consts.Consts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler for the "device_idle" table. The singleton is created lazily without synchronization.
 */
public class DeviceIdleTableHandler extends BaseTableHandler {

    private static DeviceIdleTableHandler instance = null;

    public static DeviceIdleTableHandler getInstance() {
        if(instance == null) {
            instance = new DeviceIdleTableHandler();
        }
        return instance;
    }


    @Override
    protected String getTableName() {
        return "device_idle";
    }

    @Override
    public Priority getPriority() {
        return Priority.MEDIUM;
    }




    /**
     * The timestamp is converted from ms to seconds; for example, 1234567 ms is stored as 1234. A
     * row with the same second and mode is not inserted twice.
     */
    public void insertIdleState(Context context, long timestamp, boolean isDeviceIdle) {
        timestamp /= 1000;
        StringBuilder sb = new StringBuilder();
        Cursor c = null;
        // Both values are numbers written straight into the selection, so no selection arguments
        // are needed.
        sb.append("timestamp").append(" = ").append(timestamp).append(" AND ").append("device_idle_mode").append(" = ").append(isDeviceIdle ? 1 : 0);

        DatabaseHandler instance = DatabaseHandler.getInstance(context);
        c = instance.query(getTableName(), null, sb.toString(), null, null, null, "timestamp DESC", "1");

        if (c != null) {

            try {
                if (c.getCount() == 0) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("timestamp", timestamp);
                    // SQLite stores the boolean as 1 or 0. cursorToJson turns the stored value back into
                    // a boolean.
                    contentValues.put("device_idle_mode", isDeviceIdle);

                    DatabaseHandler.getInstance(context).insert(getTableName(), contentValues);

                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();

            }
        }
    }




    @Override
    public JSONObject cursorToJson(Cursor c, Consts.SyncSource syncSource) {
        JSONObject rowJsonObject = new JSONObject();
        try {
            rowJsonObject.put("timestamp", c.getLong(c.getColumnIndex("timestamp")));
            rowJsonObject.put("device_idle_mode", c.getInt(c.getColumnIndex("device_idle_mode")) != 0);
            rowJsonObject.put("syncSource", syncSource);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rowJsonObject;
    }

    /**
     * Returns every row of the table, or an empty array when the query is rejected or returns
     * null.
     */
    public JSONArray getUnsyncedAsJson(Context context, Consts.SyncSource syncSource) {
        JSONArray result = new JSONArray();

        DatabaseHandler instance = DatabaseHandler.getInstance(context);
        String tablesName = getTableName();
        Cursor c = instance.query(tablesName, null, null, null, null, null, null, null);

        if (c != null) {
            try {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    result.put(cursorToJson(c, syncSource));
                    c.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
        }
        return result;

    }

    // Deletes all rows of the table and returns how many were removed.
    public int count(Context context) {


        DatabaseHandler instance = DatabaseHandler.getInstance(context);
        String tableName = getTableName();
        int rowsNumber = instance.delete(tableName, null, null);
        return rowsNumber;
    }
}
