/*
 * Runs one Wi-Fi scan per start and stores every visible access point. onStartCommand checks
 * location permission through StateAlertManager, starts the scan, arms a 10-second stop timeout
 * and saves the scan time under KEY_LAST_SCAN_DATA. The results broadcast arrives on the inherited
 * handler, checks permission again, passes the list to Tracker, saves each result and stops the
 * service. Each path ends in stopSelf, whether the scan is refused, fails, times out or completes.
 */
package com.lorvivel.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.AccessPointDao;
import com.lorvivel.android.statealert.StateAlertManager;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.Tracker;
import com.lorvivel.command.Preferences;

import java.util.List;

public class VisibleAccessPointsService extends BaseService {
    private Logger logger2;
    private WifiManager wifiManager;
    private Handler timeoutHandler;
    private Runnable stopRunnable;

    /**
     * Any broadcast that reaches this receiver stops the service, even one with another action.
     */
    private BroadcastReceiver scanResultsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SCAN, getClass().getSimpleName(), "onReceive()", null);

            String action = intent.getAction();
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                // Permission can be withdrawn between starting the scan and getting the results,
                // so it is checked again before they are read.
                if (!StateAlertManager.getInstance().handleLocationRequest(VisibleAccessPointsService.this)) {
                    Logger.log(getApplicationContext(), Logger.Level.WARNING, Logger.Category.SERVICE, Logger.Type.SCAN, getClass().getSimpleName(), "onStartCommand()", "Location permission is not granted by the user");
                    stopSelf();
                    return;
                }
                List<ScanResult> scanResults = wifiManager.getScanResults();
                Tracker.getInstance(context.getApplicationContext()).updateVisibleAccessPointsChannelData(scanResults);
                long timestamp = System.currentTimeMillis();
                // All rows of one scan share the same timestamp, an empty string field, the
                // current gateway IP and the source continuous.
                for (int i = 0; i < scanResults.size(); i++) {
                    AccessPointDao.getInstance().insertScanResult(getApplicationContext(), scanResults.get(i), timestamp, "", DeviceUtils.getGatewayIp(context), Consts.Source.continuous);
                }
            }

            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        logger2 = Logger.getInstance(this);
        // Handler() binds to the looper of the thread running onCreate, so the timeout runs there.
        timeoutHandler = new Handler();
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        super.onCreate();

        // Registered after super.onCreate and delivered on the inherited handler field, which this
        // class does not create.
        registerReceiver(scanResultsReceiver,
                new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION),
                null, handler);

        stopRunnable = new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);
        // Without location permission, no scan is started.
        if (!StateAlertManager.getInstance().handleLocationRequest(VisibleAccessPointsService.this)) {
            Logger.log(getApplicationContext(), Logger.Level.WARNING, Logger.Category.SERVICE, Logger.Type.SCAN, getClass().getSimpleName(), "onStartCommand()", "Location permission is not granted by the user");
            stopSelf();
            return START_NOT_STICKY;
        }

        try {
            boolean startScan = wifiManager.startScan();
            if (!startScan) {
                // scanning wasn't possible now (ie. wifi disabled).
                // In this case the scan results receiver won't be called, so we stop the service here.
                Logger.log(getApplicationContext(), Logger.Level.WARNING, Logger.Category.SERVICE, Logger.Type.SCAN, getClass().getSimpleName(), "onStartCommand()", "WIFIManager.startScan(): " + startScan);
                stopSelf();
            } else {
                // set a timeout, if it takes too much time to scan (for some unknown reason)
                timeoutHandler.postDelayed(stopRunnable, 10 * 1000);

                // The scan time is saved only when a scan actually started.
                Preferences.getInstance(this).putLong("KEY_LAST_SCAN_DATA", System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the scan request stops the service.
            stopSelf();
            Logger.log(getApplicationContext(), Logger.Level.ERROR, Logger.Category.SERVICE, getClass().getSimpleName(), "onStartCommand()", e);
        }

        // A killed service is not restarted to repeat a scan.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // unregisterReceiver throws if the receiver is not registered, and that failure is
            // ignored.
            unregisterReceiver(scanResultsReceiver);
        } catch (Exception e) {
        }
    }
}
