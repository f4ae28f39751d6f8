/*
 * Process-wide Wi-Fi scanner. startScan registers a receiver and asks WifiManager for a scan. On
 * the results broadcast, the receiver checks location permission, reads the results and
 * unregisters itself. It then records the connected BSSID, stores every access point through
 * AccessPointDao, sends the saved PendingIntent and calls the callback. Scan state lives in
 * instance fields that startScan and the receiver share, and both lock on scanInProgress.
 */
package com.lorvivel.command;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.AccessPointDao;
import com.lorvivel.android.statealert.StateAlertManager;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.Tracker;

import java.util.List;

public class LocationPendingIntents {

    private Context context;
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    /**
     * Wall-clock milliseconds of the last results broadcast; every stored result of that scan gets
     * this same time.
     */
    private long lastScanTime = 0;
    /**
     * True only between a scan that WifiManager accepted and the processing of its results.
     */
    private Boolean scanInProgress = false;
    private List<ScanResult> scanResults;

    private PendingIntent scanIntent;

    private String connectedBssid;

    private static LocationPendingIntents instance = null;

    /**
     * Callback for the wifi scan
     */
    public interface ScanCallback {
        void onComplete();
    }

    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                synchronized (scanInProgress) {
                    // The time is set before the permission check, so a broadcast that is then
                    // rejected still moves it.
                    lastScanTime = System.currentTimeMillis();

                    // Returning here leaves the receiver registered and scanInProgress unchanged.
                    if (!StateAlertManager.getInstance().handleLocationRequest(LocationPendingIntents.this.context)) {
                        Logger.logWithContext(LocationPendingIntents.this.context, Logger.Level.WARNING, Logger.Category.RECEIVER, Logger.Type.SCAN, "WifiScanner", "onReceive()", "No location permissions, can't get scan results");
                        return;
                    }

                    // getScanResults can throw, for example a SecurityException; the error is
                    // printed and the receiver stays registered.
                    try {
                        scanResults = wifiManager.getScanResults();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    if (scanResults != null) {
                        Logger.logWithContext(LocationPendingIntents.this.context, Logger.Level.DEBUG, Logger.Category.RECEIVER, Logger.Type.SCAN, "WifiScanner", "onReceive()", "VisibleAccessPoints scan result received " + scanResults.size());
                        // Unregistering makes each registration handle one results broadcast; the
                        // next startScan registers again.
                        LocationPendingIntents.this.context.unregisterReceiver(scanReceiver);
                        scanInProgress = false;
                        final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        // Only a connected or connecting Wi-Fi network supplies a BSSID. Otherwise
                        // the BSSID is cleared so results are not tagged with a stale one.
                        if (networkInfo != null && networkInfo.isConnectedOrConnecting() && wifiManager.getConnectionInfo() != null) {
                            final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            setConnectedBssid(wifiInfo.getBSSID());
                            Tracker.getInstance(context).updateRouterChannelData(wifiInfo);
                        } else {
                            setConnectedBssid(null);
                        }
                        final String gatewayIp = DeviceUtils.getGatewayIp(LocationPendingIntents.this.context);
                        for (ScanResult result : scanResults) {
                            AccessPointDao.getInstance().insertScanResult(LocationPendingIntents.this.context, result, lastScanTime, getConnectedBssid(), gatewayIp, Consts.Source.continuous);
                        }
                        // The pending intent is sent before the callback runs.
                        notifyScanComplete();

                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                }
            }
        }
    };

    private IntentFilter scanFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

    private ScanCallback callback;

    private LocationPendingIntents(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an Activity
        // or Service.
        this.context = context.getApplicationContext();
        wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The first caller's context builds the instance; contexts passed later are ignored.
     */
    public static LocationPendingIntents getInstance(final Context context) {
        if (instance == null) {
            instance = new LocationPendingIntents(context);
        }

        return instance;
    }

    public void startScan(PendingIntent scanPendingIntent) {
        synchronized (scanInProgress) {
            // isScanAlwaysAvailable exists from API level 18, so older devices scan only with
            // Wi-Fi switched on.
            if (wifiManager.isWifiEnabled() || (Build.VERSION.SDK_INT >= 18 && wifiManager.isScanAlwaysAvailable())) {
                Logger.logWithContext(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, "WifiScanner", "startScan()", null);
                // The receiver is registered before startScan so a fast results broadcast is not
                // missed. It stays registered even if startScan returns false.
                context.registerReceiver(scanReceiver, scanFilter);
                if (wifiManager.startScan()) {
                    scanInProgress = true;
                    // The pending intent is replaced only when a scan actually started.
                    scanIntent = scanPendingIntent;
                }
            }
        }
    }

    /**
     * Sends the pending intent of the last started scan to report that the scan is complete
     */
    protected void notifyScanComplete() {
        if (scanIntent != null) {
            try {
                scanIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    public String getConnectedBssid() {
        return connectedBssid;
    }

    public void setConnectedBssid(String connectedBssid) {
        this.connectedBssid = connectedBssid;
    }

    /**
     * The intent sent after each finished scan; null stops sending it.
     */
    public void setPendingIntent(PendingIntent scanPendingIntent) {
        this.scanIntent = scanPendingIntent;
    }
}
