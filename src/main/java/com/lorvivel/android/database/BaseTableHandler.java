/*
 * Base class for the SQLite table handlers. Subclasses supply their table name and priority and
 * inherit batch loading, range deletion and full reset through DatabaseHandler. loadRecords is the
 * shared read path; it turns each row into JSON through the subclass's cursorToJson.
 */
package com.lorvivel.android.database;

import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.object.EventBatch;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseTableHandler {

    public enum Priority {
        HIGH_NEVER_ERASE,
        HIGH,
        MEDIUM,
        LOW
    };

    protected abstract Priority getPriority();
    protected abstract String getTableName();

    public JSONObject cursorToJson(Cursor cursor, Consts.SyncSource syncSource) {
        return null;
    }

    public String getOrderColumn() {
        return "timestamp";
    }

    /**
     * Passed as the group-by clause of a query; null by default.
     */
    public String getColumns() {
        return null;
    }

    /**
     * Both ends are inclusive and the numbers are quoted; for example, (1000, 2000) gives
     * timestamp >= '1000' AND timestamp <= '2000'.
     */
    protected String buildTimeRangeClause(long timeStart, long timeEnd) {
        return "timestamp >= '" + timeStart + "' AND " +
                "timestamp <= '" + timeEnd + "'";
    }

    protected String selectionForCollection(String collection) {
        return null;
    }

    /**
     * Reads at most 500 rows in ascending timestamp order, filtered by selectionForCollection and
     * grouped by getColumns, and wraps their JSON in an EventBatch running from the first to the
     * last timestamp. It returns null for a null cursor, no rows or any exception, and the cursor
     * is closed in every case.
     */
    public EventBatch loadRecords(Context context, String collection, Consts.SyncSource syncSource) {
        JSONArray jsonArray = new JSONArray();
        Cursor cursor = DatabaseHandler.getInstance(context).query(getTableName(), null, selectionForCollection(collection), null,
                getColumns(), null, "timestamp", String.valueOf(500));
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                long startTimestamp = 0, endTimestamp = 0;
                while (!cursor.isAfterLast()) {
                    endTimestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                    // Zero means the start is not yet set, so rows at 1000, 2000 and 3000 give
                    // start 1000 and end 3000; a row stamped 0 leaves the next row to set the
                    // start.
                    if (startTimestamp == 0) {
                        startTimestamp = endTimestamp;
                    }
                    JSONObject jObj = cursorToJson(cursor, syncSource);
                    jsonArray.put(jObj);
                    cursor.moveToNext();
                }
                return jsonArray.length() == 0 ? null :
                        new EventBatch(
                                startTimestamp,
                                endTimestamp,
                                jsonArray);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    public EventBatch loadRecords(Context context, Consts.SyncSource syncSource) {
        return loadRecords(context, null, syncSource);
    }

    public EventBatch getUnsyncedBatch(Context context, Consts.SyncSource syncSource) {
        return loadRecords(context, syncSource);
    }

    /**
     * Removes every row, since both the where clause and its arguments are null.
     */
    public void reset(Context context) {
        DatabaseHandler.getInstance(context).delete(getTableName(), null, null);
    }

    public int deleteInRange(Context context, long timeStart, long timeEnd) {
        String where = buildTimeRangeClause(timeStart, timeEnd);
        return DatabaseHandler.getInstance(context).delete(getTableName(), where, null);
    }

}
