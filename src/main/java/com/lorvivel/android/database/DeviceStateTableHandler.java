package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.consts.Consts;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores state-name/value changes with their source. The singleton is created lazily without
 * synchronization.
 */
public class DeviceStateTableHandler extends BaseTableHandler {

    private static DeviceStateTableHandler instance = null;

    public static DeviceStateTableHandler getInstance() {
        if(instance == null) {
            instance = new DeviceStateTableHandler();
        }
        return instance;
    }

    /**
     * Return the table name.
     *
     * @return the table name
     */
    @Override
    protected String getTableName() {
        return "device_state";
    }

    @Override
    public Priority getPriority() {
        return Priority.LOW;
    }

    /**
     * Convert the current cursor row to a json object.
     *
     * @param c          the cursor to get the data from
     * @return the data as json object
     */
    @Override
    public JSONObject cursorToJson(Cursor c, Consts.SyncSource syncSource) {
        JSONObject rowJsonObject = new JSONObject();
        try {
            rowJsonObject.put("timestamp", c.getLong(c.getColumnIndex("timestamp")));
            rowJsonObject.put("stateName", c.getString(c.getColumnIndex("state_name")));
            rowJsonObject.put("stateValue", c.getString(c.getColumnIndex("state_value")));
            rowJsonObject.put("source", c.getString(c.getColumnIndex("source")));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rowJsonObject;
    }

    @Override
    public String getColumns() {
        return "timestamp, state_name, state_value";
    }

    /**
     * The insert result is ignored. A failure is only logged by DatabaseHandler.
     */
    public void insertState(Context applicationContext, String state, String value, String source) {
        DatabaseHandler.getInstance(applicationContext).insert(getTableName(),
                buildValues(state, value, source));
    }

    private ContentValues buildValues(String state, String value, String source) {
        ContentValues contentValues = new ContentValues();
        // The timestamp is stored in seconds, not milliseconds.
        contentValues.put("timestamp", System.currentTimeMillis() / 1000);
        contentValues.put("state_name", state);
        contentValues.put("state_value", value);
        contentValues.put("source", source);
        return contentValues;
    }
}
