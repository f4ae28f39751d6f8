/*
 * Records in SecurePreferences that the user swiped away the GPS or Wi-Fi reminder and reports it
 * to Mixpanel. Each reminder's delete intent carries one of these action strings.
 */
package com.galtarel.shamir.services.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtarel.shamir.services.analytics.MixPanelManager;
import com.galtarel.shamir.utils.SecurePreferences;

public class NotificationDeleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Intents without an action are ignored.
        if (action != null) {
            if (action.contentEquals("NOTIFICATION_GPS_DELETED_ACTION")) {
                // GpsStateReceiver reads this flag and posts no further GPS reminders once it is
                // set.
                SecurePreferences.getInstance().setUserCancelGpsNotification(true);
                MixPanelManager.getInstance().sendEvent("Allow Location Notification Delete");
            }
            if (action.contentEquals("NOTIFICATION_WIFI_DELETED_ACTION")) {
                SecurePreferences.getInstance().setWifiNotificationOn(false);
                SecurePreferences.getInstance().setFirstWifiNotificationHasShown(true);
                MixPanelManager.getInstance().sendEvent("Allow Wifi Notification Delete");
            }
        }
    }
}
