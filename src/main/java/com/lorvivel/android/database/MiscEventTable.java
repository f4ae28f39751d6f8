/*
 * Stores miscellaneous events, each with a type, an optional JSON value and a timestamp, and files
 * each under a collection chosen from its type. getInstance builds the type-to-collection map from
 * collectionPairs and the list of distinct collection names. insertEvent and insertEventAt tag
 * rows through collectionFor, getEventCollections loads one batch per known collection, and
 * deleteEvents removes a time range within one collection. Types missing from the map go to the
 * default collection.
 */
package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.object.EventBatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MiscEventTable extends BaseTableHandler {

    private static MiscEventTable instance = null;
    private static String defaultCollection = "test_events";
    /**
     * Read as type, collection pairs: each even index holds an event type and the entry after it
     * holds its collection.
     */
    private static String[] collectionPairs = new String[] {
            "ACL_CONNECTED", "connected_bts",
            "ACL_DISCONNECTED", "connected_bts",
            "gps_satellites", "s_gps_satellites",
            "gps_altitude", "s_gps_altitudes",
            "intel_activity_recognition", "intel_activity_recognition",
            "headset", defaultCollection,
            "PHONE_STATE", defaultCollection,
            "NEW_OUTGOING_CALL", defaultCollection,
            "intel_audio_classification", defaultCollection
    };

    private static final HashMap<String, String> typeToCollection = new HashMap<String, String>();
    private static ArrayList<String> collectionNames = new ArrayList<String>();
    private static final Object lock = new Object();


    public static MiscEventTable getInstance() {
        if (instance == null) {
            synchronized (lock) {
                instance = new MiscEventTable();
                // Stepping by 2 up to length - 1 means a trailing unpaired entry would be ignored;
                // the 18 entries here give 9 pairs.
                for (int i = 0; i < collectionPairs.length - 1; i += 2) {
                    typeToCollection.put(collectionPairs[i + 0], collectionPairs[i + 1]);
                }
                // Duplicate values collapse to one name, so the nine pairs yield five collections,
                // listed in HashMap iteration order.
                for (String s : typeToCollection.values()) {
                    if (!collectionNames.contains(s)) {
                        collectionNames.add(s);
                    }
                }
            }
        }

        return instance;
    }


    @Override
    protected String getTableName() {
        return "misc_events";
    }


    @Override
    public Priority getPriority() {
        return Priority.LOW;
    }


    @Override
    public JSONObject cursorToJson(Cursor cursor, Consts.SyncSource syncSource) {
        JSONObject json = new JSONObject();

        try {
            json.put("timestamp", cursor.getLong(cursor.getColumnIndex("timestamp")));
            json.put("event_type", cursor.getString(cursor.getColumnIndex("event_type")));
            int valueColumn = cursor.getColumnIndex("event_value");
            // A NULL value leaves the key out; stored text that is not a JSON object makes the
            // constructor throw, and the object comes back with only timestamp and event_type.
            if (!cursor.isNull(valueColumn)) {
                json.put("event_value", new JSONObject(cursor.getString(valueColumn)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }


    @Override
    public String getOrderColumn() {
        return "timestamp";
    }


    @Override
    protected String selectionForCollection(String collection) {
        // String.valueOf turns a null collection into the text "null", and the escaping quotes the
        // name as a SQL literal.
        return "event_collection = " + DatabaseUtils.sqlEscapeString(String.valueOf(collection));
    }


    public void insertEvent(String eventType, JSONObject params, Context context) {
        ContentValues values = toContentValues(eventType, params);
        DatabaseHandler.getInstance(context).insert(getTableName(), values);
    }


    public void insertEventAt(String eventType, JSONObject params, Context context, long timestamp) {
        ContentValues values = toContentValuesAt(eventType, params, timestamp);
        DatabaseHandler.getInstance(context).insert(getTableName(), values);
    }



    private ContentValues toContentValues(String eventType, JSONObject params) {
        ContentValues values = new ContentValues();

        // Without an explicit time the row is stamped in whole seconds, e.g. 1,234,567 ms becomes
        // 1234.
        long unixTimeSec = System.currentTimeMillis() / 1000;
        values.put("timestamp", unixTimeSec);

        values.put("event_type", eventType);
        values.put("event_collection", collectionFor(eventType));

        if (params != null) {
            values.put("event_value", params.toString());
        }

        return values;
    }


    private ContentValues toContentValuesAt(String eventType, JSONObject params, long timestamp) {
        // A timestamp of zero or less falls back to the current time in seconds; a positive one is
        // stored unchanged, in whatever units the caller used.
        if (timestamp <= 0) {
            return toContentValues(eventType, params);
        } else {
            ContentValues values = new ContentValues();

            values.put("timestamp", timestamp);

            values.put("event_type", eventType);
            values.put("event_collection", collectionFor(eventType));

            if (params != null) {
                values.put("event_value", params.toString());
            }

            return values;
        }
    }


    /**
     * Returns the mapped collection on an exact, case-sensitive match and the default otherwise; a
     * null eventType throws NullPointerException once the map has entries.
     */
    private String collectionFor(String eventType) {
        String result = defaultCollection;
        synchronized (typeToCollection) {
            // Linear search is ok here - small data
            for (Map.Entry<String, String> e : typeToCollection.entrySet()) {
                if (eventType.equals(e.getKey())) {
                    result = e.getValue();
                    break;
                }
            }
        }
        return result;
    }


    public Map<String, EventBatch> getEventCollections(Context context) {
        Map<String, EventBatch> table = new Hashtable<String, EventBatch>();

        for (int i = 0; i < collectionNames.size(); i++) {
            EventBatch collection = loadRecords(context, collectionNames.get(i), null);
            // Hashtable rejects null values, so collections for which loadRecords returns null are
            // left out of the result.
            if (collection != null) {
                table.put(collectionNames.get(i), collection);
            }
        }

        return table;
    }


    public void deleteEvents(Context context, String eventCollection, long begin, long end) {
        // Both clauses must hold, so only rows of that collection inside the range built by the
        // base class are deleted.
        String where = buildTimeRangeClause(begin, end) + " AND " + selectionForCollection(eventCollection);
        DatabaseHandler.getInstance(context).delete(getTableName(), where, null);
    }
}
