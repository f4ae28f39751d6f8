package com.lorvivel.android.service;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.lorvivel.android.database.MiscEventTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records miscellaneous device events in the misc events table: Bluetooth connections, headset
 * plugs, phone state and outgoing calls.
 */
public class MiscEventsService extends BaseService {

    private final BroadcastReceiver eventsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            JSONObject params = new JSONObject();
            String type;
            try {
                switch (action) {
                    case BluetoothDevice.ACTION_ACL_CONNECTED:
                    case BluetoothDevice.ACTION_ACL_DISCONNECTED: {
                        type = BluetoothDevice.ACTION_ACL_CONNECTED.equals(action) ? "ACL_CONNECTED" : "ACL_DISCONNECTED";
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (device != null) {
                            params.put("address", device.getAddress());
                            params.put("name", device.getName());
                        }
                        break;
                    }
                    case Intent.ACTION_HEADSET_PLUG:
                        type = "headset";
                        params.put("state", intent.getIntExtra("state", -1));
                        params.put("microphone", intent.getIntExtra("microphone", -1));
                        break;
                    case TelephonyManager.ACTION_PHONE_STATE_CHANGED:
                        type = "PHONE_STATE";
                        params.put("state", intent.getStringExtra(TelephonyManager.EXTRA_STATE));
                        break;
                    case Intent.ACTION_NEW_OUTGOING_CALL:
                        type = "NEW_OUTGOING_CALL";
                        break;
                    default:
                        return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            MiscEventTable.getInstance().insertEvent(type, params, getApplicationContext());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        registerReceiver(eventsReceiver, filter, null, handler);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(eventsReceiver);
        super.onDestroy();
    }
}
