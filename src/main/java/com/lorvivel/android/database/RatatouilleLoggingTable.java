/*
 * Keeps a local log of RatatouillePersistence snapshots in ratatouille_logging. Each row holds a
 * timestamp in seconds, a "yes"/"no" synced flag and the snapshot as JSON. addEntry writes new
 * rows as unsynced, getUnsynced reads unsynced rows back for upload, and markSynced sets the flag
 * for a timestamp range. getLatestPersistence restores the newest snapshot whatever its sync flag.
 * LogEntry is the in-memory form of a row, converted by toValues and readEntry.
 */
package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.ratatouille.RatatouillePersistence;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RatatouilleLoggingTable extends BaseTableHandler {

    private static RatatouilleLoggingTable instance = null;

    public static RatatouilleLoggingTable getInstance() {
        if (instance == null) {
            instance = new RatatouilleLoggingTable();
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "ratatouille_logging";
    }

    @Override
    public Priority getPriority() {
        return Priority.LOW;
    }

    /**
     * No column list is supplied; getUnsynced passes this value straight into its query.
     */
    @Override
    public String getColumns() {
        return null;
    }

    /**
     * The synced flag is stored as the text "yes" or "no" because getUnsynced matches it as a
     * string. With no persistence, or a null JSON from it, the bundle column is left out of the
     * values entirely.
     */
    private ContentValues toValues(Context context, LogEntry entry) {

        ContentValues values = new ContentValues();

        RatatouillePersistence ratatouillePersistence = entry.getPersistence();
        JSONObject jsonObject = null;
        if (null != ratatouillePersistence) {
            jsonObject = ratatouillePersistence.toJson();
        }

        values.put("timestamp", entry.getTimestamp());
        values.put("synced_with_server", (entry.isSynced() ? "yes" : "no"));
        if (null != jsonObject) {
            values.put("column_json_bundle", jsonObject.toString());
        }
        return values;
    }

    /**
     * Returns an empty list, never null, when the query yields no cursor. If reading a row throws,
     * the error is logged and the rows read so far are still returned.
     */
    public ArrayList<LogEntry> getUnsynced(Context context) {

        final ArrayList<LogEntry> entries = new ArrayList<LogEntry>();

        // Matches the exact lowercase text written by toValues.
        String selection = "synced_with_server" + " = 'no'";

        // 200 is passed as the last query argument, and rows are ordered by timestamp, ascending
        // by SQL default.
        String minRows = String.valueOf(200);
        String sortOrder = "timestamp";

        Cursor cursor = DatabaseHandler.getInstance(context).query(getTableName(), null, selection, null, getColumns(), null, sortOrder, minRows);
        if (cursor == null) {
            return entries;
        }
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final LogEntry entry = readEntry(context, cursor);
                entries.add(entry);
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closing in finally releases the cursor even when readEntry throws.
            cursor.close();
        }
        return entries;
    }

    /**
     * Sets the flag on rows matched by the clause from buildTimeRangeClause. Callers pass the same
     * seconds-based timestamps that LogEntry carries.
     */
    public void markSynced(Context context, long minTimestamp, long maxTimestamp) {
        ContentValues values = new ContentValues();
        values.put("synced_with_server", "yes");
        DatabaseHandler.getInstance(context).update(getTableName(), values, buildTimeRangeClause(minTimestamp, maxTimestamp), null);
    }

    public void addEntry(Context context, RatatouillePersistence ratatouillePersistence) {
        // Timestamps are whole seconds, so 12345 ms becomes 12.
        LogEntry entry = new LogEntry(System.currentTimeMillis() / 1000L, ratatouillePersistence, false);
        ContentValues values = toValues(context, entry);
        DatabaseHandler.getInstance(context).insert(getTableName(), values);
    }

    /**
     * A null bundle, or one that fails to parse, leaves persistence null. A missing column leaves
     * its default: unsynced, or timestamp 0. The synced test ignores case, so "YES" also counts.
     */
    private LogEntry readEntry(Context context, Cursor cursor) {
        LogEntry entry = new LogEntry();

        String json = cursor.getString(cursor.getColumnIndex("column_json_bundle"));
        if (json != null) {
            try {
                entry.setPersistence(new RatatouillePersistence(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        int columnIndex = cursor.getColumnIndex("synced_with_server");
        if (columnIndex != -1) {
            String isSynced = cursor.getString(columnIndex);
            entry.setSynced(isSynced != null && isSynced.equalsIgnoreCase("yes"));
        }

        columnIndex = cursor.getColumnIndex("timestamp");
        if (columnIndex != -1) {
            entry.setTimestamp(cursor.getLong(columnIndex));
        }

        return entry;
    }

    /**
     * Returns null when the cursor is null, the table is empty, reading fails, or the newest row
     * holds no parseable JSON.
     */
    public RatatouillePersistence getLatestPersistence(Context context) {
        // Descending timestamp order with a limit of 1 selects only the newest row.
        Cursor cursor = DatabaseHandler.getInstance(context).query(getTableName(), null, null, null, null, null, "timestamp" + " DESC", "1");
        if (cursor == null) {
            return null;
        }
        try {
            LogEntry entry = null;
            if (cursor.moveToFirst()) {
                entry = readEntry(context, cursor);
            }

            if (entry == null) {
                return null;
            }
            return entry.getPersistence();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            cursor.close();
        }
        return null;
    }


    /**
     * In-memory form of one log row; its timestamp is in seconds.
     */
    public static class LogEntry {
        private long timestamp;
        private boolean synced = false;
        private RatatouillePersistence persistence;

        public LogEntry() {

        }

        /**
         * Used by addEntry. The public no-argument constructor serves readEntry, which fills the
         * fields through setters.
         */
        LogEntry(long timestamp, RatatouillePersistence persistence, boolean synced) {
            this.timestamp = timestamp;
            this.persistence = persistence;
            this.synced = synced;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public RatatouillePersistence getPersistence() {
            return persistence;
        }

        public boolean isSynced() {
            return synced;
        }

        public void setPersistence(RatatouillePersistence ratatouillePersistence) {
            this.persistence = ratatouillePersistence;
        }

        public void setSynced(boolean synced) {
            this.synced = synced;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }
}
