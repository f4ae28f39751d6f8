package com.lorvivel.android.statealert;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.lorvivel.android.consts.Consts;

/**
 * Checks the location permission that scans and geofences need; when it is missing, it raises a
 * permission state alert for the app's state-alert receiver.
 */
public class StateAlertManager {

    private static StateAlertManager instance;

    public static synchronized StateAlertManager getInstance() {
        if (instance == null) {
            instance = new StateAlertManager();
        }
        return instance;
    }

    /**
     * @return true when the fine location permission is granted.
     */
    public boolean handleLocationRequest(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        Intent intent = new Intent(SensorsManager.ACTION_STATE_ALERT);
        intent.setPackage(context.getPackageName());
        intent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT", Consts.LorvivelStateAlert.Permission.ordinal());
        intent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO", Manifest.permission.ACCESS_FINE_LOCATION);
        context.sendBroadcast(intent);
        return false;
    }
}
