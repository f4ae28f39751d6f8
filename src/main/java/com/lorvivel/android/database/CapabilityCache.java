/*
 * Caches the capability list in a table that is wholly replaced on each save. saveCapabilities
 * clears every row, then batch inserts the new list through a ContentBatch. getAll, getByName and
 * getDisplayNames read the table back into Capability objects built from the same five columns.
 */
package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.lorvivel.resources.device.Capability;

import java.util.ArrayList;
import java.util.List;

public class CapabilityCache extends BaseTableHandler {

    @Override
    protected String getTableName() {
        return "capabilities";
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    private static CapabilityCache instance = null;

    public static CapabilityCache getInstance() {
        if (instance == null) {
            instance = new CapabilityCache();
        }
        return instance;
    }

    public void saveCapabilities(Context context, ArrayList<Capability> capabilities) {
        // A null selection deletes every row, so an empty input list leaves the table empty.
        DatabaseHandler.getInstance(context).delete(getTableName(), null, null);
        List<ContentValues> cvList = new ArrayList<ContentValues>(capabilities.size());
        for(int i=0;i<capabilities.size();i++) {
            Capability capability = capabilities.get(i);
            ContentValues cv = new ContentValues();
            cv.put("lorvivel_id", capability.getLorvivelId());
            cv.put("name", capability.getName());
            cv.put("column_display_name", capability.getDisplayName());
            cv.put("column_description", capability.getDescription());
            cv.put("image_ur", capability.getImageUrl());
            cvList.add(cv);
        }
        // All rows go to DatabaseHandler in one ContentBatch call rather than one insert per
        // capability.
        ContentBatch contentBatch = new ContentBatch(getTableName(), cvList);
        DatabaseHandler.getInstance(context).batchInsert(contentBatch);
    }

    public ArrayList<Capability> getAll(Context context) {
        ArrayList<Capability> capabilities = new ArrayList<Capability>();
        Cursor cursor = DatabaseHandler.getInstance(context).query(getTableName(), null, null,
                null, null, null, null, null);
        if (cursor != null) {
            try {
                // On an empty result moveToFirst fails and isAfterLast is already true, so the
                // loop adds nothing.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    capabilities.add(new Capability(cursor.getString(cursor.getColumnIndex("lorvivel_id")),
                            cursor.getString(cursor.getColumnIndex("name")),
                            cursor.getString(cursor.getColumnIndex("column_display_name")),
                            cursor.getString(cursor.getColumnIndex("column_description")),
                            cursor.getString(cursor.getColumnIndex("image_ur"))
                    ));
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return capabilities;
    }

    public Capability getByName(Context context, String capabilityName) {
        Capability capability = null;
        String selection = "name = " + DatabaseUtils.sqlEscapeString(String.valueOf(capabilityName));
        Cursor cursor = DatabaseHandler.getInstance(context).query(getTableName(), null, selection,
                null, null, null, null, "1");
        if (cursor != null) {
            try {
                // No match returns null, and the return inside try still reaches the finally block
                // that closes the cursor.
                if (cursor.getCount() == 0) {
                    return capability;
                }
                cursor.moveToFirst();
                return new Capability(cursor.getString(cursor.getColumnIndex("lorvivel_id")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("column_display_name")),
                        cursor.getString(cursor.getColumnIndex("column_description")),
                        cursor.getString(cursor.getColumnIndex("image_ur")));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        return capability;
    }

    /**
     * Returns display names in table order, not in the order of capaNames. Matching ignores case,
     * and the break adds each capability at most once. For example, capaNames [camera, CAMERA]
     * checked against a stored Camera yields one entry. Names with no stored capability are
     * skipped.
     */
    public ArrayList<String> getDisplayNames(Context context, ArrayList<String> capaNames) {
        ArrayList<String> result = new ArrayList<String>();
        // Null or empty input returns an empty list without querying.
        if(capaNames == null || capaNames.isEmpty()) {
            return result;
        }
        ArrayList<Capability> capArray = getAll(context);
            for (Capability c : capArray) {
                for(int i=0;i<capaNames.size();i++) {
                    if (c.getName().equalsIgnoreCase(capaNames.get(i))){
                        result.add(c.getDisplayName());
                        break;
                    }
                }
            }
        return result;
    }
}
