/*
 * Background service that listens for power-state broadcasts on BaseService's worker thread. On
 * API 23 and up, doze changes are recorded with a timestamp in the idle table, and leaving doze
 * triggers a server sync. Any other matching broadcast reports the battery saver state as on or
 * off through DeviceStateMonitorService. The receiver is registered in onCreate and unregistered
 * in onDestroy.
 */
package com.lorvivel.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.DataSyncUtils;
import com.lorvivel.android.database.DeviceIdleTableHandler;

public class DeviceIdleService extends BaseService {

    /**
     * onReceive runs on the handler thread given at registration, not on the main thread.
     */
    BroadcastReceiver idleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

            if (PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED.equals(action)) {
                // isDeviceIdleMode exists only from API 23, hence this check inside the idle
                // branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    DeviceIdleTableHandler.getInstance().insertIdleState(DeviceIdleService.this,
                            System.currentTimeMillis(),
                            powerManager.isDeviceIdleMode());
                    // A sync is requested only when leaving idle, with shouldSync true and
                    // ExitDeviceIdle as the source.
                    if (!powerManager.isDeviceIdleMode()) {
                        DataSyncUtils.syncWithServerIfNecessary(getApplicationContext(), true, false,
                                Consts.SyncSource.ExitDeviceIdle);
                    }
                }
            } else {
                // Both power-save changes and boot-completed broadcasts land here; the API 21
                // check guards isPowerSaveMode.
                if (Build.VERSION.SDK_INT >= 21)
                    DeviceStateMonitorService.reportDeviceState(DeviceIdleService.this, "batterySaver", (powerManager.isPowerSaveMode() ? "on" : "off"), Consts.Source.onChange);
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        // Unregistering first avoids a double registration, and the exception thrown when the
        // receiver was not yet registered is ignored.
        if (idleReceiver != null)
            try {
                unregisterReceiver(idleReceiver);
            } catch (Exception e) {
            }
        // Passing handler delivers broadcasts on BaseService's thread, so this must follow
        // super.onCreate, which creates that handler.
        registerReceiver(idleReceiver, filter, null, handler);

    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy quits the looper, so no broadcast is posted to a
        // stopped thread.
        unregisterReceiver(idleReceiver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // super still queues the intent for handleIntent, which stays the base no-op here; this
        // service's work happens in the receiver.
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }


}
