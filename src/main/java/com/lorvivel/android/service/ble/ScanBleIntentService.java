package com.lorvivel.android.service.ble;

import android.app.IntentService;
import android.content.Intent;

import com.lorvivel.android.ble.BluetoothScanner;
import com.lorvivel.android.utils.DeviceUtils;

/**
 * Starts a BLE scan when the device supports it.
 */
public class ScanBleIntentService extends IntentService {

    public ScanBleIntentService() {
        super(ScanBleIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (DeviceUtils.isBleSupported(getApplicationContext())) {
            BluetoothScanner.getInstance().startScan(getApplicationContext(), null);
        }
    }
}
