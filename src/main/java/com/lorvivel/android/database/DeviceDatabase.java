/*
 * Records Bluetooth devices seen during scans, one row per sighting with type, name, address,
 * rssi, bond state, a timestamp in seconds and the time zone. addScanResult writes rows,
 * cursorToJson renders a row for export, and cleanUp prunes rows older than two days. getBleBatch
 * and deleteBleRange pass straight through to the base class loadRecords and deleteInRange.
 */
package com.lorvivel.android.database;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.utils.Logger;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDatabase extends BaseTableHandler implements JsonRowConverter {

	private static DeviceDatabase instance = null;

	public static DeviceDatabase getInstance() {
		if (instance == null) {
			instance = new DeviceDatabase();
		}
		return instance;
	}

	@Override
	protected String getTableName() {
		return "bluetooth_detected_devices";
	}

	@Override
	public Priority getPriority() {
		return Priority.MEDIUM;
	}

	@SuppressLint("NewApi")
	private ContentValues toContentValues(long timestamp, int rssi, BluetoothDevice bluetoothDevice, 
			String timezone) {
		ContentValues values = new ContentValues();
		int type = 0;
		// BluetoothDevice.getType exists only from API 18, so older devices store type 0.
		if (Build.VERSION.SDK_INT >= 18) {
			type=bluetoothDevice.getType();
		}
		values.put("type", type);
		values.put("name",  bluetoothDevice.getName());
		values.put("adress",  bluetoothDevice.getAddress());
		// Stored in seconds, which cleanUp relies on when it builds its cutoff.
		values.put("timestamp", timestamp/1000);
		values.put("rssi", rssi);
		values.put("timezone", timezone);

		String bondStateName = getBondStateName(bluetoothDevice.getBondState());
		values.put("column_bond_state", bondStateName);
		return values;
	}

	private String getBondStateName(int state) {
		// Any state other than bonded or bonding, including unexpected values, maps to none.
		return state == BluetoothDevice.BOND_BONDED ? "bonded" : state == BluetoothDevice.BOND_BONDING ? "bonding" : "none";
	}


	public void addScanResult(Context context, long timestamp, int rssi, BluetoothDevice bluetoothDevice) {
		try {
			String timezone = TimeZone.getDefault().getID();
			ContentValues cv = toContentValues(timestamp, rssi, bluetoothDevice, timezone);
			DatabaseHandler.getInstance(context).insert(getTableName(), cv);
		} catch (SecurityException e) {
			Logger.getInstance(context)
				.logException(Logger.Level.ERROR, Logger.Category.DATABASE, "BluetoothDetectedDevicesTableHandler", 
						"insert()", e);
		}
	}

	@Override
	public JSONObject cursorToJson(Cursor cursor, Consts.SyncSource syncSource) {

		JSONObject json = new JSONObject();
		try {
			// Column names are renamed for export: name becomes device_name and adress becomes
			// address.
			json.put("device_name", cursor.getString(cursor.getColumnIndex("name")));
			json.put("type", cursor.getInt(cursor.getColumnIndex("type")));
			json.put("address", cursor.getString(cursor.getColumnIndex("adress")));
			json.put("rssi", cursor.getInt(cursor.getColumnIndex("rssi")));
			json.put("bond_state", cursor.getString(cursor.getColumnIndex("column_bond_state")));
			json.put("timestamp", cursor.getLong(cursor.getColumnIndex("timestamp")));
			json.put("timezone", cursor.getString(cursor.getColumnIndex("timezone")));
			if (syncSource != null) {
				json.put("syncSource", syncSource);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public void cleanUp(Context context) {
		// Two days is 172,800,000 ms, which fits in an int before widening. With now at
		// 1,000,000,000,000 ms the cutoff is 999,827,200 seconds, and rows at or before that
		// cutoff are deleted.
		long twoDaysInMilis = (1000 * 60 * 60* 24)*2;
		long timestamp = (System.currentTimeMillis() - twoDaysInMilis) / 1000;
		String whereClause = "timestamp <= '" + timestamp + "'";
		DatabaseHandler.getInstance(context).delete(getTableName(), whereClause, null);
	}

	@Override
	public boolean isSyncable(Context context) {
		return false;
	}

	public com.lorvivel.android.object.EventBatch getBleBatch(Context context, Consts.SyncSource syncSource) {
		return loadRecords(context, syncSource);
	}

	public int deleteBleRange(Context context, long timeStart, long timeEnd) {
		return deleteInRange(context, timeStart, timeEnd);
	}
}
