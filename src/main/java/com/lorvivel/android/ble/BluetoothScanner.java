/*
 * Runs rate-limited legacy BLE scans through one shared instance: startScan asks shouldScan,
 * restarts the LE scan, and posts a task that stops it after 8000 ms. scanState is 1 while a scan
 * runs, so overlapping calls are refused, and shouldScan passes the last scan time and 900000 ms
 * to DataSyncUtils.isSyncDue to space scans out. A device's first sighting goes into foundDevices
 * and later ones into DeviceDatabase. The caller's ScanCallback hears when the stop task ends the
 * scan.
 */
package com.lorvivel.android.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.lorvivel.android.database.DataSyncUtils;
import com.lorvivel.android.database.DeviceDatabase;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.command.Preferences;

import java.util.ArrayList;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothScanner
{
    /**
     * Created lazily; the synchronized getInstance keeps concurrent first calls from building two.
     */
    private static BluetoothScanner instance;
    private ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();
    private BluetoothAdapter adapter;
    private DeviceDatabase deviceDatabase;
    /**
     * new Handler() binds to the Looper of the thread that first calls getInstance, so the stop
     * task runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * 0 when idle, 1 from a successful start until the stop task runs.
     */
    private int scanState = 0;
    private boolean bleSupported = false;

    private BluetoothScanner()
    {
        adapter = BluetoothAdapter.getDefaultAdapter();
        deviceDatabase = DeviceDatabase.getInstance();
    }

    public static synchronized BluetoothScanner getInstance()
    {
        if (instance == null)
        {
            instance = new BluetoothScanner();
        }

        return instance;
    }

    /**
     * Starts an 8 second BLE scan when scanning is allowed.
     *
     * @return whether the scan was started
     */
    public boolean startScan(final Context context, final ScanCallback scanCallback)
    {
        boolean validScanParams = shouldScan(context);
        if (!validScanParams)
        {
            return false;
        }

        // The first report of an address is only remembered; later reports in the same scan are
        // written with their RSSI and time.
        final BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback()
        {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
            {
                if (isKnownDevice(device))
                {
                    deviceDatabase.addScanResult(context, System.currentTimeMillis(), rssi, device);
                } else
                {
                    foundDevices.add(device);
                }
            }
        };

        // scanState is reset even after a SecurityException, so a failed stop does not block later
        // scans.
        Runnable stopScanTask = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (adapter != null && adapter.getState() == BluetoothAdapter.STATE_ON)
                    {
                        try
                        {
                            adapter.stopLeScan(callback);

                        } catch (IllegalStateException e)
                        {
                            Logger.logException(context, Logger.Level.ERROR, Logger.Category.DEFAULT, "BluetoothScanner", "stopScanRunnable", e);
                        }
                        // The caller is told only while the adapter is still on; if Bluetooth was
                        // turned off mid-scan, onScanFinished is not called.
                        if (scanCallback != null)
                        {
                            scanCallback.onScanFinished();
                        }
                    }

                } catch (SecurityException e)
                {
                    Logger.logException(context, Logger.Level.ERROR, Logger.Category.DEFAULT, "BluetoothScanner", "stopScanRunnable", e);
                    e.printStackTrace();
                }

                scanState = 0;
            }
        };

        // On failure nothing is posted and neither scanState nor the timestamp changes, so the
        // next call may try again at once.
        if (!restartLeScan(callback))
        {
            return false;
        }

        Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, "BluetoothScanner", "scan()", "Started successfully");

        handler.postDelayed(stopScanTask, 8000L);

        scanState = 1;
        // This timestamp drives the 15 minute gap that shouldScan checks.
        Preferences.getInstance(context).putLong("KEY_LAST_BT_SCAN", System.currentTimeMillis());

        return true;
    }

    /**
     * Clears the previous scan's devices, then stops and starts the callback; false when the
     * adapter is missing or not on, or when startLeScan fails.
     */
    private boolean restartLeScan(BluetoothAdapter.LeScanCallback leScanCallback)
    {
        boolean scanningStarted = false;
        foundDevices.clear();
        if (adapter != null && adapter.getState() == BluetoothAdapter.STATE_ON)
        {
            adapter.stopLeScan(leScanCallback);
            scanningStarted = adapter.startLeScan(leScanCallback);
        }

        return scanningStarted;
    }

    /**
     * Checks run in order and the first failing one is logged: BLE feature, non-empty access
     * token, adapter present, adapter enabled, no scan running, and isSyncDue for the stored time.
     * Also refreshes bleSupported as a side effect.
     */
    private boolean shouldScan(Context context)
    {
        boolean shouldScan = false;
        bleSupported = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);

        if (!bleSupported)
        {
            Logger.log(context, Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.SCAN, "BluetoothScanner", "shouldScan()", "Ble not supported");
            shouldScan = false;

        } else if (TextUtils.isEmpty(Preferences.getInstance(context).getAccessToken()))
        {
            Logger.log(context, Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.SCAN, "BluetoothScanner", "shouldScan()", "User logged out");
            shouldScan = false;

        } else if (adapter == null)
        {
            Logger.log(context, Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.SCAN, "BluetoothScanner", "shouldScan()", "Bluetooth is not supported on this hardware platform");
            shouldScan = false;

        } else if (!adapter.isEnabled())
        {
            Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, "BluetoothScanner", "shouldScan()", "Bluetooth is currently disabled");

            shouldScan = false;

        } else if (scanState != 0)
        {
            Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, "BluetoothScanner", "shouldScan()", "Already scanning");

            shouldScan = false;

        } else if (!DataSyncUtils.isSyncDue(context, "KEY_LAST_BT_SCAN", 900000L))
        {
            Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, "BluetoothScanner", "shouldScan()", "Delay between scans");

            shouldScan = false;

        } else
        {
            shouldScan = true;
        }

        return shouldScan;
    }

    /**
     * Address match ignoring case against foundDevices; false for an empty list.
     */
    private boolean isKnownDevice(BluetoothDevice device)
    {
        boolean existingDevice = false;

        for (BluetoothDevice d : foundDevices)
        {
            if (d.getAddress().equalsIgnoreCase(device.getAddress()))
            {
                existingDevice = true;
            }
        }

        return existingDevice;
    }
}
