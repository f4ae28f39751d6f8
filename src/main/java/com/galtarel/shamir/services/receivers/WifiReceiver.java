package com.galtarel.shamir.services.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.galtarel.shamir.ShamirApplication;

/**
 * On Wi-Fi state changes, sets the Wi-Fi reminder alarms when Wi-Fi is switched off and cancels
 * them when it is switched on; the states in between are ignored.
 */
public class WifiReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        if (state == WifiManager.WIFI_STATE_DISABLED) {
            ShamirApplication.getInstance().setWifiAlarm();
        } else if (state == WifiManager.WIFI_STATE_ENABLED) {
            ShamirApplication.getInstance().cancelWifiAlarm();
        }
    }
}
