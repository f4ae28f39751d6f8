/*
 * Stores Label records in a table whose priority is HIGH_NEVER_ERASE and finds them by value.
 * toContentValues and cursorToLabel must name the same seven columns, since one writes what the
 * other reads. The three in-memory lists are created empty and only emptied here by clearCaches,
 * and cursorToJson returns null rather than a row.
 */
package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.object.Label;

import java.util.ArrayList;

import org.json.JSONObject;

public class LabelTable extends BaseTableHandler {

    private final ArrayList<Label> labels;
    private final ArrayList<Label> cachedLabels;
    private final ArrayList<Label> pendingLabels;


    /**
     * The constructor is private, so the InstanceHolder copy reached through getInstance is the
     * only instance.
     */
    private LabelTable() {
        labels = new ArrayList<Label>();
        cachedLabels = new ArrayList<Label>();
        pendingLabels = new ArrayList<Label>();
    }


    @Override
    protected String getTableName() {
        return "lables_definitions";
    }


    @Override
    public Priority getPriority() {
        return Priority.HIGH_NEVER_ERASE;
    }


    public static LabelTable getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Each call adds a new row with no check for an existing value, so several rows can share one
     * value.
     */
    public void insertLabel(Context context, Label label) {
        ContentValues values = toContentValues(label);
        DatabaseHandler.getInstance(context).insert(getTableName(), values);
    }


    private ContentValues toContentValues(Label label) {
        ContentValues values = new ContentValues();

        values.put("column_value", label.value);
        values.put("column_display_name", label.getDisplayName());
        values.put("lorvivel_id", label.lorvivelId);
        values.put("column_priority", label.priority);
        values.put("node_type", label.type);
        values.put("image_ur", label.imageUrl);
        values.put("column_thoumb_url", label.imageThumbUrl);

        return values;
    }


    private Label cursorToLabel(Cursor cursor) {
        Label label = new Label();

        label.value = cursor.getString(cursor.getColumnIndex("column_value"));
        label.displayName = cursor.getString(cursor.getColumnIndex("column_display_name"));
        label.lorvivelId = cursor.getString(cursor.getColumnIndex("lorvivel_id"));
        label.priority = cursor.getInt(cursor.getColumnIndex("column_priority"));
        label.type = cursor.getString(cursor.getColumnIndex("node_type"));
        label.imageUrl = cursor.getString(cursor.getColumnIndex("image_ur"));
        label.imageThumbUrl = cursor.getString(cursor.getColumnIndex("column_thoumb_url"));

        return label;
    }


    public Label findLabelByValue(Context context, String value) {

        // A null or empty value returns null without querying.
        if(!TextUtils.isEmpty(value)) {

            // sqlEscapeString quotes the value, so quotes inside it stay part of the literal
            // instead of ending it.
            String where = "column_value = " + DatabaseUtils.sqlEscapeString(value);

            Cursor c = DatabaseHandler.getInstance(context).query(getTableName(), null, where, null, null, null, null, null);

            if (c != null) {
                try {
                    // Only the first matching row is turned into a Label; with duplicates, which
                    // one comes first is left to the database since no order is given.
                    if (c.moveToFirst()) {
                        return cursorToLabel(c);
                    }
                } catch (Exception e) {
                    // An exception while reading also ends in the null return below.
                    e.printStackTrace();
                } finally {
                    c.close();
                }
            }
        }


        return null;
    }


    public void clearCaches() {
        labels.clear();
        cachedLabels.clear();
        pendingLabels.clear();
    }


    @Override
    public JSONObject cursorToJson(Cursor cursor, Consts.SyncSource syncSource) {
        return null;
    }


    private static class InstanceHolder {

        private final static LabelTable INSTANCE = new LabelTable();


        private InstanceHolder() {
            // do nothing
        }
    }

    /**
     * Delegates to the base class reset for this table; the in-memory lists are not cleared here.
     */
    public void clearLabels(Context context) {
        reset(context);
    }
}
