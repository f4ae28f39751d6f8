/*
 * Logs running start and stop transitions in the running_mode table and converts each row to JSON
 * through the shared row converter contract. recordMode turns a millisecond time into whole
 * seconds and the boolean into "start" or "stop". cursorToJson reads those two columns back into
 * an object tagged with activityType "running".
 */
package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.consts.Consts;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Running start/stop transitions; isSyncable is false, so rows are kept locally only.
 */
public class RunningModeTable extends BaseTableHandler implements JsonRowConverter
{

    private static RunningModeTable instance = null;

    public static RunningModeTable getInstance()
    {
        if (instance == null)
        {
            instance = new RunningModeTable();
        }
        return instance;
    }

    @Override
    protected String getTableName()
    {
        return "running_mode";
    }

    @Override
    public Priority getPriority()
    {
        return Priority.LOW;
    }

    /**
     * Builds the activityType, state and timestamp keys, plus syncSource when given, from the
     * current row. A JSON error is logged and the partly filled object is still returned. The
     * timestamp is read as an int, which holds the seconds value that buildValues writes.
     */
    @Override
    public JSONObject cursorToJson(Cursor cursor, Consts.SyncSource syncSource)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("activityType", "running");
            json.put("state", cursor.getString(cursor.getColumnIndex("mode")));
            json.put("timestamp", cursor.getInt(cursor.getColumnIndex("timestamp")));
            if (syncSource != null) {
                json.put("syncSource", syncSource);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public boolean isSyncable(Context context)
    {
        return false;
    }

    public void recordMode(Context context, long timestamp, boolean isRunning)
    {
        ContentValues values = buildValues(timestamp, isRunning);
        DatabaseHandler.getInstance(context).insert(getTableName(), values);
    }

    /**
     * For example, 90500 ms with isRunning true gives timestamp 90 and mode "start".
     */
    private ContentValues buildValues(long timestamp, boolean isRunning)
    {
        ContentValues values = new ContentValues();
        values.put("timestamp", timestamp / 1000L);
        values.put("mode", isRunning ? "start" : "stop");
        return values;
    }
}
