package com.lorvivel.command;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.lorvivel.android.database.DatabaseHandler;
import com.lorvivel.api.engagement.EngagementFactory;
import com.lorvivel.api.engagement.LorvivelEngagementType;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides access to the engagements storage.
 */
public class EngagementStore {

    /**
     * Stores the given engagement into the database.
     *
     * @param context          given context.
     * @param engagementRecord engagement to save.
     * @return true if successful and false otherwise.
     */
    public static boolean insertEngagement(Context context, EngagementRecord engagementRecord) {
        // Returns true only when insert returns a positive row id.
        ContentValues contentValues = engagementRecord.toContentValues();
        return DatabaseHandler.getInstance(context).insert("lorvivel_engagements", contentValues) > 0;
    }

    public static List<EngagementRecord> queryEngagements(Context context, int limit) {
        String top = String.valueOf(limit);

        // Newest first, by descending _ID, and at most limit rows.
        Cursor cursor = DatabaseHandler.getInstance(context).query("lorvivel_engagements", null, null, null, null, null, BaseColumns._ID + " DESC", top);
        if (cursor == null) {
            return new ArrayList<>();
        }

        int count = cursor.getCount();
        if (count == 0) {
            cursor.close();
            return new ArrayList<>(count);
        }

        List<EngagementRecord> records = new ArrayList<>(count);
        EngagementFactory factory = new EngagementFactory();
        while (cursor.moveToNext()) {
            String type = cursor.getString(cursor.getColumnIndex("type"));
            // The type column must hold a LorvivelEngagementType name, or valueOf throws
            // IllegalArgumentException.
            EngagementRecord engagementRecord = factory.create(LorvivelEngagementType.valueOf(type));
            engagementRecord.loadFromCursor(cursor);
            records.add(engagementRecord);
        }
        cursor.close();
        return records;
    }

    /**
     * Deletes every row whose id lies between the first and last record's ids, inclusive. The list
     * must be non-empty and in query order. An empty list throws IndexOutOfBoundsException.
     */
    public static int deleteEngagementRange(Context context, List<EngagementRecord> records) {
        // records are ordered by descending id, so the last one has the smallest id
        String minId = String.valueOf(records.get(records.size() - 1).getId());
        String maxId = String.valueOf(records.get(0).getId());
        String condition = BaseColumns._ID + " BETWEEN ? AND  ? ";
        return DatabaseHandler.getInstance(context).delete("lorvivel_engagements", condition, new String[]{minId, maxId});
    }

}
