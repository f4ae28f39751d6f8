/*
 * Runs one Wi-Fi access point scan at a time and stores its results. startScan checks shouldScan
 * (logged in, not already scanning, and either forced or past the interval since the last scan),
 * registers a broadcast receiver, asks WifiManager to scan and arms a 10-second timeout. Whichever
 * comes first, the results broadcast or the timeout, calls stopScan, which unregisters the
 * receiver, resets the scan state and fires the caller's callback once. The singleton keeps this
 * state, the Handler and the pending callback across calls.
 */
package com.lorvivel.command;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import com.lorvivel.android.ble.ScanCallback;
import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.AccessPointDao;
import com.lorvivel.android.database.DataSyncUtils;
import com.lorvivel.android.statealert.StateAlertManager;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.Tracker;

import java.util.List;

public class VapScanner {

    private static VapScanner instance = null;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that first calls
     * getInstance, which must have one.
     */
    private Handler handler;
    // 0 = idle, 1 = scanning
    private int scanState;
    private ScanCallback scanCallback;

    public static synchronized VapScanner getInstance() {

        if (instance == null) {

            instance = new VapScanner();
        }

        return instance;
    }

    private VapScanner() {

        handler = new Handler();
        scanState = 0;
    }

    public boolean startScan(final Context context, boolean force, ScanCallback callback) {

        // Registration and the timeout both use the application context, so stopScan unregisters
        // from the same context that registered.
        final Context appContext = context.getApplicationContext();

        final Runnable stopScanRunnable = new Runnable() {

            @Override
            public void run() {

                stopScan(appContext);
            }
        };

        boolean shouldScan = shouldScan(appContext,force);

        if (!shouldScan) {
            return false;
        }

        WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);

        if (wifiManager == null) {

            Logger.log(appContext, Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.SCAN, "VapScanner", "scan()", "WiFi unavailable");
            return false;
        }

        // Registered before the scan is requested so the result broadcast is not missed; it is
        // undone below if the scan does not start.
        appContext.registerReceiver(scanResultsReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        scanCallback = callback;

        // Permission is checked first; without it startScan is never called and result is false.
        boolean result = isLocationPermissionGranted(context) && wifiManager.startScan();

        if (!result) {

            // Undoes the registration and callback so a refused scan leaves no state behind and
            // scanState stays 0.
            appContext.unregisterReceiver(scanResultsReceiver);
            scanCallback = null;
            return result;
        }

        // Marked as scanning only after the scan is accepted; shouldScan refuses new scans while
        // this is 1.
        scanState = 1;
        // Stop the scan after 10 seconds at the latest.
        handler.postDelayed(stopScanRunnable, 10000L);
        // Stored only when a scan really starts; shouldScan uses it for the 15-minute (900000 ms)
        // gap.
        Preferences.getInstance(appContext).putLong("KEY_LAST_AP_SCAN", System.currentTimeMillis());

        return result;
    }

    public void stopScan(final Context context) {

        Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, "VapScanner", "stopScan()", "State: " + scanState);

        // Unregisters only while a scan is active; the catch covers a receiver that is already
        // unregistered, which unregisterReceiver reports by throwing.
        if (scanState != 0) {


            try {
              context.getApplicationContext().unregisterReceiver(scanResultsReceiver);

            } catch(Exception e){
                e.printStackTrace();
            }
        }

        scanState = 0;

        // Cleared after firing, so a timeout that follows a results broadcast does not call the
        // callback a second time.
        if(scanCallback != null) {
            scanCallback.onScanFinished();
            scanCallback = null;
        }
    }

    private BroadcastReceiver scanResultsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Context appContext = context.getApplicationContext();

            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {

                WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);

                if (wifiManager == null || !isLocationPermissionGranted(context)) {

                    Logger.log(appContext, Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.SCAN, "VapScanner", "mWifiScanResultsReceiver:onReceive()", "wifi manager is null");
                } else {

                    List<ScanResult> results = wifiManager.getScanResults();

                    if (results != null && results.size() > 0) {

                        // All results of one broadcast are stored with the same timestamp and the
                        // continuous source.
                        Tracker.getInstance(context.getApplicationContext()).updateVisibleAccessPointsChannelData(results);
                        long timestamp = System.currentTimeMillis();
                        for (int i = 0; i < results.size(); i++) {
                            AccessPointDao.getInstance().insertAccessPoint(appContext, results.get(i), timestamp, "", DeviceUtils.getGatewayIp(context), Consts.Source.continuous);
                        }
                    }
                }
            }

            // Runs for every broadcast received, including ones with no results or no permission,
            // so a scan ends here or at the timeout.
            stopScan(appContext);
        }

    };

    /**
     * Delegates to StateAlertManager.handleLocationRequest and logs a warning when it returns
     * false.
     */
    private boolean isLocationPermissionGranted(Context context){

        boolean locationPermissionGranted;

        if (!StateAlertManager.getInstance().handleLocationRequest(context)) {

            Logger.log(context, Logger.Level.WARNING, Logger.Category.SERVICE, Logger.Type.SCAN, this.getClass().getSimpleName(),
                    "isPermissionGranted()", "Location permission is not granted by the user");
            locationPermissionGranted = false;
        } else {
            locationPermissionGranted = true;
        }
        return locationPermissionGranted;
    }

    /**
     * Checks run in order: being logged out or already scanning blocks even a forced scan, while
     * force skips only the interval check.
     */
    public boolean shouldScan(Context context, boolean force) {

        if (TextUtils.isEmpty(Preferences.getInstance(context).getAccessToken())) {//user logout

            Logger.log(context, Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.SCAN, "VapScanner", "shouldScan()", "User logged out");
            return false;
        }

        if (scanState == 1) {

            Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, "VapScanner", "shouldScan()", "Already scanning");
            return false;
        }

        if (force) {

            Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, "VapScanner", "shouldScan()", "force scan");
            return true;
        }

        // 900000 ms is 15 minutes; e.g. a scan started 10 minutes ago blocks this one unless force
        // is set.
        boolean descision = DataSyncUtils.isSyncDue(context, "KEY_LAST_AP_SCAN", 900000L);

        if (!descision) {
            Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, "VapScanner", "shouldScan()", "Delay between scans");
            return false;
        }

        return true;
    }

}
