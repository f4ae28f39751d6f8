/*
 * Stores visible Wi-Fi access points as rows that hold a millisecond timestamp column plus a JSON
 * bundle text column, and reads that bundle back for export. There are two insert paths that build
 * the bundle. The insert method, reached from insertAccessPoint and insertScanResult, derives the
 * connected flag by comparing MACs. The insertRow method takes the flag from the caller and
 * returns the new row id. Both read the default time zone at insert time and write through the
 * shared DatabaseHandler.
 */
package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.wifi.ScanResult;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.command.CoreManager;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessPointDao extends BaseTableHandler implements JsonRowConverter {

    /**
     * Created by the first getInstance call and reused for every later call.
     */
    private static AccessPointDao instance = null;

    public static AccessPointDao getInstance() {
        if (instance == null) {
            instance = new AccessPointDao();
        }
        return instance;
    }


    @Override
    public Priority getPriority() {
        return Priority.MEDIUM;
    }

    @Override
    protected String getTableName() {
        return "visible_access_points";
    }

    /**
     * Feeds buildConnectedJson, so the connected flag comes from the MAC comparison; the plain
     * timestamp column keeps milliseconds while the bundle gets seconds.
     */
    private ContentValues createValues(Context context, String name, String address, int signalStrength,
                                       long timestamp, String currentConnectedAccessPointMac, String timezone,
                                       String ip, Consts.Source associatedSource) {
        ContentValues values = new ContentValues();
        JSONObject jsonData = buildConnectedJson(context, name, address, signalStrength, timestamp,
            currentConnectedAccessPointMac, timezone, ip, associatedSource);
        values.put("timestamp", timestamp);
        values.put("column_json_bundle", jsonData.toString());
        return values;
    }

    /**
     * Feeds buildJson with the caller's isConnected flag, and lays out the same two columns as
     * createValues.
     */
    private ContentValues createConnectedValues(Context context, String name, String address, int signalStrength,
                                       long timestamp, boolean isConnected, String timezone,
                                       String ip, Consts.Source associatedSource) {
        ContentValues values = new ContentValues();
        JSONObject jsonData = buildJson(context, name, address, signalStrength, timestamp,
                isConnected, timezone, ip, associatedSource);
        values.put("timestamp", timestamp);
        values.put("column_json_bundle", jsonData.toString());
        return values;
    }

    /**
     * Builds a bundle with mac, name, signal_strength, the application label, connected,
     * timestamp, timezone and source, plus ip only when connected. A JSONException is printed, and
     * the partly filled object is still returned.
     */
    private JSONObject buildJson(Context context, String name, String address, int signalStrength,
                                   long timestamp, boolean isConnected, String timezone,
                                   String ip, Consts.Source associatedSource) {
        JSONObject json = new JSONObject();
        try {
            json.put("mac", address);
            json.put("name", name);
            json.put("signal_strength", signalStrength);
            CoreManager.getInstance();
            String clientName = CoreManager.getAppLabel(context);
            json.put("application", clientName);
            json.put("connected", isConnected);
            // Integer division truncates milliseconds to seconds, so 5,999 becomes 5.
            json.put("timestamp", timestamp / 1000);
            json.put("timezone", timezone);
            // A disconnected entry carries no ip key, whatever value was passed in.
            if (isConnected)
                json.put("ip", ip);
            // associatedSource must be non-null, since name() on null throws a
            // NullPointerException that the JSONException catch does not handle.
            json.put("source", associatedSource.name());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    // The access point counts as connected when its MAC matches the currently connected one.
    private JSONObject buildConnectedJson(Context context, String name, String address, int signalStrength,
                                 long timestamp, String currentConnectedAccessPointMac, String timezone,
                                 String ip, Consts.Source associatedSource) {

        JSONObject json = new JSONObject();
        try {
            json.put("mac", address);
            json.put("name", name);
            json.put("signal_strength", signalStrength);
            CoreManager.getInstance();
            String clientName = CoreManager.getAppLabel(context);
            json.put("application", clientName);
            boolean isConnected = false;
            // A null current MAC leaves the entry disconnected; otherwise the match ignores case,
            // so AA:BB and aa:bb count as equal.
            if(currentConnectedAccessPointMac != null) {
                isConnected = currentConnectedAccessPointMac.equalsIgnoreCase(address);
            }
            json.put("connected", isConnected);
            json.put("timestamp", timestamp / 1000);
            json.put("timezone", timezone);
            if (isConnected)
                json.put("ip", ip);
            json.put("source", associatedSource.name());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void insert(Context context, String name, String address, int signalStrength, long timestamp,
                       String currentConnectedAccessPointMac,String ip, Consts.Source associatedSource) {
        // The zone ID comes from the device default at insert time, so each row keeps the zone in
        // effect when it was written.
        String timezone = TimeZone.getDefault().getID();
        ContentValues cv = createValues(context, name, address, signalStrength, timestamp, currentConnectedAccessPointMac,
                timezone, ip, associatedSource);
        DatabaseHandler.getInstance(context).insert(getTableName(), cv);
    }

    public int insertRow(Context context, String name, String address, int signalStrength, long timestamp,
                         boolean isConnected,String ip, Consts.Source associatedSource) {
        String timezone = TimeZone.getDefault().getID();
        ContentValues cv = createConnectedValues(context, name, address, signalStrength, timestamp, isConnected,
                timezone, ip, associatedSource);
        // The long result of insert is cast to int, so values beyond the int range wrap.
        return (int)DatabaseHandler.getInstance(context).insert(getTableName(), cv);
    }

    public void insertScanResult(Context context,  ScanResult scanResult, long timestamp,
                                 String currentConnectedAccessPointMac,String ip, Consts.Source associatedSource) {
        // Maps SSID to name, BSSID to address and level to signal strength.
        insert(context, scanResult.SSID, scanResult.BSSID, scanResult.level,timestamp,
                currentConnectedAccessPointMac,ip,associatedSource);
    }

	@Override
	public JSONObject cursorToJson(Cursor cursor, Consts.SyncSource syncSource) {

        JSONObject json = new JSONObject();
        try {
            // Returns the bundle as it was stored at insert. If the bundle fails to parse, the
            // empty object created above is returned instead.
            String cachedJsonBundle = cursor.getString(cursor.getColumnIndex("column_json_bundle"));
            json = new JSONObject(cachedJsonBundle);
            // A null syncSource leaves the stored bundle unchanged.
            if (syncSource != null) {
                json.put("syncSource", syncSource);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
	}

    @Override
    public String getOrderColumn() {
        return null;
    }

    @Override
    public boolean isSyncable(Context context) {
        return false;
    }

    /**
     * Delegates unchanged to insertScanResult.
     */
    public void insertAccessPoint(Context context, ScanResult scanResult, long timestamp,
                                  String currentConnectedAccessPointMac, String ip, Consts.Source associatedSource) {
        insertScanResult(context, scanResult, timestamp, currentConnectedAccessPointMac, ip, associatedSource);
    }
}
