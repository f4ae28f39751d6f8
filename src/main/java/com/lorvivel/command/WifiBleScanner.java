package com.lorvivel.command;

import android.content.Context;

import com.lorvivel.android.ble.BluetoothScanner;

/**
 * Starts a Wi-Fi scan and a BLE scan together, so devices near the user are stored before a
 * device list is read. Each scanner keeps its own limits on how often it runs.
 */
public class WifiBleScanner {

    private static WifiBleScanner instance;

    public static synchronized WifiBleScanner getInstance() {
        if (instance == null) {
            instance = new WifiBleScanner();
        }
        return instance;
    }

    public void start(Context context) {
        VapScanner.getInstance().startScan(context, true, null);
        BluetoothScanner.getInstance().startScan(context.getApplicationContext(), null);
    }
}
