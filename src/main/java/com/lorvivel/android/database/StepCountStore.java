/*
 * Records step-count deltas in table_steps_logging and turns each row into JSON for upload batches
 * through the base class's loadRecords. isSyncable always returns false.
 */
package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.consts.Consts;

import org.json.JSONException;
import org.json.JSONObject;

public class StepCountStore extends BaseTableHandler implements JsonRowConverter {

    private static StepCountStore instance = null;

    public static StepCountStore getInstance() {
        if (instance == null) {
            instance = new StepCountStore();
        }

        return instance;
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    @Override
    protected String getTableName() {
        return "table_steps_logging";
    }

    @Override
    public boolean isSyncable(Context context) {
        return false;
    }

    /**
     * Writes the timestamp in seconds, so 1,500,000 ms becomes 1500, along with the step count and
     * the filter flag; any JSON failure returns null.
     */
    @Override
    public JSONObject cursorToJson(Cursor cursor, Consts.SyncSource syncSource) {
        JSONObject jObj = null;
        try {
            jObj = new JSONObject();
            long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
            int steps = cursor.getInt(cursor.getColumnIndex("steps_count"));
            int filter = cursor.getInt(cursor.getColumnIndex("steps_filtering"));
            jObj.put("timestamp", timestamp / 1000);
            jObj.put("steps", steps);
            jObj.put("filterApplied", filter);
            if (syncSource != null) {
                jObj.put("syncSource", syncSource);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            jObj = null;
        }

        return jObj;
    }

    /**
     * Each call inserts a new row with the step delta and filter flag; nothing is summed or merged
     * here.
     */
    public void recordSteps(Context context, long currentTimestamp, int delta, int filterApplied) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("steps_count", delta);
        contentValues.put("timestamp", currentTimestamp);
        contentValues.put("steps_filtering", filterApplied);
        DatabaseHandler.getInstance(context).insert(getTableName(), contentValues);
    }
}
