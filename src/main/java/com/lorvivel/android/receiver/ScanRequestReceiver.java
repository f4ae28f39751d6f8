/*
 * Starts one of two scans when a scan-request broadcast arrives: a VAP scan or a Bluetooth Low
 * Energy scan. Each action is logged with the SCAN type first. The class is marked as needing API
 * level 18, the level that added the platform's Bluetooth Low Energy API.
 */
package com.lorvivel.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.lorvivel.android.ble.BluetoothScanner;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.command.VapScanner;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ScanRequestReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        final Logger.Type type = Logger.Type.SCAN;
        Logger.logWithContext(context, Logger.Level.DEBUG, Logger.Category.RECEIVER, type, "ScanRequestReceiver", "onReceive()", "Action: " + intent.getAction());
        // Actions that match neither case leave only the log line above and start nothing.
        switch (intent.getAction()) {
            case "com.lorvivel.android.ACTION_SCAN_VAP":
                // The VAP scan is started with false and a null third argument. The BLE scan below
                // also gets null as its second argument.
                VapScanner.getInstance().startScan(context, false, null);
                break;

            case "com.lorvivel.android.ACTION_SCAN_BLE":
                BluetoothScanner.getInstance().startScan(context, null);
                break;
        }
    }
}
