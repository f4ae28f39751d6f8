/*
 * Queues Bluetooth service discovery results for upload to a server. reportServices inserts a row
 * per device with a JSON bundle and an unsynced flag, and reportRssi later sets the rssi on every
 * row with that address. getGattData reads unsynced rows into export JSON. deleteGattData marks a
 * device's rows as synced, so later getGattData calls skip them instead of the rows being removed.
 */
package com.lorvivel.android.database;

import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;

import com.lorvivel.android.consts.Consts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultReporter extends BaseTableHandler {

    @Override
    protected String getTableName() {
        return "bluetooth_devices";
    }

    @Override
    public Priority getPriority() {
        return Priority.MEDIUM;
    }


    private static ResultReporter instance = null;

    public static ResultReporter getInstance() {
        if (instance == null) {
            instance = new ResultReporter();
        }
        return instance;
    }

    /**
     * Type stays 0 below API 18, where getType is unavailable.
     */
    private ContentValues toContentValues(BluetoothDevice btDevice, JSONObject bluetoothServerResult) {
        ContentValues cv = new ContentValues();
        int type = 0;
        if (Build.VERSION.SDK_INT >= 18) {
            type = btDevice.getType();
        }
        cv.put("type", type);
        cv.put("name", btDevice.getName());
        cv.put("adress", btDevice.getAddress());
        cv.put("column_json_bundle", bluetoothServerResult.toString());
        // New rows start unsynced, so getGattData picks them up.
        cv.put("synced_with_server", "no");
        return cv;
    }

    // Returns at most 500 devices per call.
    public JSONArray getGattData(Context context, Consts.SyncSource syncSource) {
        JSONArray fetchedDevices = new JSONArray();
        // Only rows still flagged no are read.
        String selection =  "synced_with_server = 'no'";
        Cursor cursor = DatabaseHandler.getInstance(context).query(getTableName(), null, selection,
                null, null, null, null, null);
        if (cursor != null) {
            int i = 0;
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    try {
                        JSONObject json = new JSONObject();
                        String address = cursor.getString(cursor.getColumnIndex("adress"));
                        String jsonBundleString = cursor.getString(cursor.getColumnIndex("column_json_bundle"));
                        JSONObject jsonBundle = new JSONObject(jsonBundleString);
                        json.put("address", address);
                        // optString yields an empty string for a missing manufacturer. A missing
                        // services array gives null, and putting null removes the key, so that
                        // entry has no services field.
                        json.put("manufacturer", jsonBundle.optString("manufacturer"));
                        json.put("services", jsonBundle.optJSONArray("services"));
                        json.put("rssi", cursor.getInt(cursor.getColumnIndex("rssi")));
                        json.put("syncSource", syncSource);
                        fetchedDevices.put(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    cursor.moveToNext();
                    // The counter counts rows visited, including rows whose bundle fails to parse,
                    // so fewer than 500 entries can come back while more unsynced rows remain.
                    i++;
                    if (i >= 500)
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return fetchedDevices;
    }


    public void deleteGattData(Context context, String address) {
        ContentValues cv = new ContentValues();
        // Marks rows rather than deleting them, and every row with this address is flagged, not
        // just the first.
        cv.put("synced_with_server", "yes");
        String whereClause = "adress = " + DatabaseUtils.sqlEscapeString(String.valueOf(address));
        DatabaseHandler.getInstance(context).update(getTableName(), cv, whereClause, null);
    }

    public void reportServices(Context context, BluetoothDevice btDevice, JSONObject bluetoothServerResult) {
        ContentValues cv = toContentValues(btDevice, bluetoothServerResult);
        DatabaseHandler.getInstance(context).insert(getTableName(), cv);
    }

    public void reportRssi(Context context, BluetoothDevice btDevice, int rssi) {
        ContentValues cv = new ContentValues();
        cv.put("rssi", rssi);
        // Updates every row for the address; a device that has no row yet still has none
        // afterward.
        String whereClause = "adress = '" + btDevice.getAddress() + "'";
        DatabaseHandler.getInstance(context).update(getTableName(), cv, whereClause, null);
    }
}
