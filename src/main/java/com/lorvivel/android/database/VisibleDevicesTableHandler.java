package com.lorvivel.android.database;

import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.consts.Consts;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each row holds a complete JSON object in location_json_data, which is parsed again when syncing.
 */
public class VisibleDevicesTableHandler extends BaseTableHandler implements JsonRowConverter {

    private static VisibleDevicesTableHandler instance = null;

    public static VisibleDevicesTableHandler getInstance() {
        if(instance == null) {
            instance = new VisibleDevicesTableHandler();
        }
        return instance;
    }


    @Override
    protected String getTableName() {
        return "visible_devices_in_network";
    }

    @Override
    public Priority getPriority() {
        return Priority.LOW;
    }



    @Override
    public JSONObject cursorToJson(Cursor c, Consts.SyncSource syncSource) {
        // Returns null when the stored text is not valid JSON, so callers can receive null.
        JSONObject rowData = null;
        try {
            rowData = new JSONObject(c.getString(c.getColumnIndex("location_json_data")));
            rowData.put("syncSource", syncSource);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rowData;
    }

    /**
     * Always false, so this table never makes DataSyncUtils.hasPendingData start a sync.
     */
    @Override
    public boolean isSyncable(Context context) {
        return false;
    }

    public com.lorvivel.android.object.EventBatch collectBatch(Context context, Consts.SyncSource syncSource) {
        return loadRecords(context, syncSource);
    }

    public int deleteSynced(Context context, long timeStart, long timeEnd) {
        return deleteInRange(context, timeStart, timeEnd);
    }
}
