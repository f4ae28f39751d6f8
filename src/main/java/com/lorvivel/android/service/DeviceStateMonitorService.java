package com.lorvivel.android.service;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.DataSyncUtils;
import com.lorvivel.android.database.DeviceStateTableHandler;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.Tracker;
import com.lorvivel.command.Preferences;

/**
 * Records device states (Wi-Fi, Bluetooth, power, airplane mode, location providers, battery) in
 * the device state table. DeviceStateMonitorReceiver forwards state broadcasts here with action
 * LOG_DEVICE_STATE; SyncJobService asks for a full snapshot with LOG_ALL_DEVICE_STATES.
 */
public class DeviceStateMonitorService extends BaseService {

    public static final String ACTION_LOG_DEVICE_STATE = "com.lorvivel.LOG_DEVICE_STATE";
    public static final String ACTION_LOG_ALL_DEVICE_STATES = "com.lorvivel.LOG_ALL_DEVICE_STATES";
    public static final String EXTRA_ACTION_NAME = "com.lorvivel.EXTRA_ACTION_NAME";
    private static final String EXTRA_STATE_NAME = "com.lorvivel.EXTRA_STATE_NAME";
    private static final String EXTRA_STATE_VALUE = "com.lorvivel.EXTRA_STATE_VALUE";
    private static final String EXTRA_STATE_SOURCE = "com.lorvivel.EXTRA_STATE_SOURCE";

    /**
     * Stores the state on the calling thread.
     */
    public static void reportDeviceState(Context context, String name, String value, Consts.Source source) {
        DeviceStateTableHandler.getInstance().insertState(context.getApplicationContext(), name, value, source.name());
    }

    /**
     * Stores the state on the service's background thread.
     */
    public static void logDeviceStateAsync(Context context, String name, String value, Consts.Source source) {
        Intent intent = new Intent(context, DeviceStateMonitorService.class);
        intent.setAction(ACTION_LOG_DEVICE_STATE);
        intent.putExtra(EXTRA_STATE_NAME, name);
        intent.putExtra(EXTRA_STATE_VALUE, value);
        intent.putExtra(EXTRA_STATE_SOURCE, source.name());
        context.startService(intent);
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_LOG_ALL_DEVICE_STATES.equals(intent.getAction())) {
            logAllStates();
        } else if (ACTION_LOG_DEVICE_STATE.equals(intent.getAction())) {
            if (intent.hasExtra(EXTRA_STATE_NAME)) {
                insert(intent.getStringExtra(EXTRA_STATE_NAME), intent.getStringExtra(EXTRA_STATE_VALUE),
                       intent.getStringExtra(EXTRA_STATE_SOURCE));
            } else {
                logBroadcast(intent, intent.getStringExtra(EXTRA_ACTION_NAME));
            }
        }
    }

    private void logBroadcast(Intent intent, String action) {
        Context context = getApplicationContext();
        logger.log(Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.DEFAULT, getClass().getSimpleName(), "logBroadcast()", action);
        if (action == null) {
            return;
        }
        String source = Consts.Source.onChange.name();
        switch (action) {
            case Intent.ACTION_AIRPLANE_MODE_CHANGED: {
                boolean on = intent.getBooleanExtra("state", false);
                insert("airplaneMode", on ? "on" : "off", source);
                if (!on) {
                    DataSyncUtils.syncWithServerIfNecessary(context, true, false, Consts.SyncSource.SyncAirplaneModeNotActive);
                }
                break;
            }
            case Intent.ACTION_POWER_CONNECTED:
                insert("charging", "on", source);
                Tracker.getInstance(context).updateChargerChannelData(true);
                DataSyncUtils.syncWithServerIfNecessary(context, true, false, Consts.SyncSource.PowerConnected);
                break;
            case Intent.ACTION_POWER_DISCONNECTED:
                insert("charging", "off", source);
                Tracker.getInstance(context).updateChargerChannelData(false);
                break;
            case Intent.ACTION_BATTERY_LOW:
                insert("batteryLow", "on", source);
                break;
            case Intent.ACTION_BATTERY_OKAY:
                insert("batteryLow", "off", source);
                break;
            case BluetoothAdapter.ACTION_STATE_CHANGED: {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                    insert("bluetooth", state == BluetoothAdapter.STATE_ON ? "on" : "off", source);
                }
                break;
            }
            case WifiManager.WIFI_STATE_CHANGED_ACTION: {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                if (state == WifiManager.WIFI_STATE_ENABLED || state == WifiManager.WIFI_STATE_DISABLED) {
                    insert("wifi", state == WifiManager.WIFI_STATE_ENABLED ? "on" : "off", source);
                }
                break;
            }
            case LocationManager.PROVIDERS_CHANGED_ACTION:
                logLocationProviders(source);
                break;
            default:
                insert(action, "received", source);
        }
    }

    private void logAllStates() {
        Context context = getApplicationContext();
        String source = Consts.Source.continuous.name();
        insert("wifi", DeviceUtils.isWifiEnabled(context) ? "on" : "off", source);
        insert("bluetooth", DeviceUtils.isBluetoothEnabled() ? "on" : "off", source);
        insert("charging", DeviceUtils.isCharging(context) ? "on" : "off", source);
        insert("batteryLevel", String.valueOf(DeviceUtils.getBatteryLevel(context)), source);
        insert("mobileData", DeviceUtils.isMobileDataEnabled(context) ? "on" : "off", source);
        insert("airplaneMode", Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0 ? "on" : "off", source);
        insert("foregroundFeature", String.valueOf(Preferences.getInstance(context).isForegroundEnabled()), source);
        logLocationProviders(source);
        Preferences.getInstance(context).putLong("KEY_LOG_DEVICE_STATE", System.currentTimeMillis());
    }

    private void logLocationProviders(String source) {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            insert("gpsProvider", locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? "on" : "off", source);
            insert("networkProvider", locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? "on" : "off", source);
        }
    }

    private void insert(String name, String value, String source) {
        DeviceStateTableHandler.getInstance().insertState(getApplicationContext(), name, value, source);
    }
}
