/*
 * Forwards any broadcast it receives to DeviceStateMonitorService as a LOG_DEVICE_STATE request,
 * but only while the user is authenticated.
 */
package com.lorvivel.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvivel.android.service.DeviceStateMonitorService;
import com.lorvivel.android.utils.NetworkUtils;

public class DeviceStateMonitorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final Context appContext = context.getApplicationContext();
        // When the user is not authenticated the broadcast is dropped and no service starts.
        if (NetworkUtils.isAuthenticated(appContext)) {
            Intent monitorServiceIntent = new Intent(appContext, DeviceStateMonitorService.class);
            monitorServiceIntent.setAction("com.lorvivel.LOG_DEVICE_STATE");
            monitorServiceIntent.putExtras(intent);
            // The original action is saved as an extra, since setAction above replaces it on the
            // new intent.
            monitorServiceIntent.putExtra("com.lorvivel.EXTRA_ACTION_NAME", intent.getAction());
            appContext.startService(monitorServiceIntent);
        }
    }
}
