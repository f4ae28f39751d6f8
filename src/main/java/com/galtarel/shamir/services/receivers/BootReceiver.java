package com.galtarel.shamir.services.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtarel.shamir.utils.Logger;

/**
 * Alarms are lost when the device restarts. This receiver is disabled in the manifest; the alarm
 * receivers enable it in setAlarm and disable it in cancelAlarm, so after a restart it sets the
 * repeating upload alarm of AlarmReceiver again.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Logger.Log("BootReceiver onReceive - set the alarm again");
            new AlarmReceiver().setAlarm(context);
        }
    }
}
