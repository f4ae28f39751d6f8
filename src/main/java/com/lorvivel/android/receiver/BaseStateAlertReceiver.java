/*
 * Routes state-alert broadcasts to one of two handlers, chosen by an integer alert type: a missing
 * location permission or a change in sensor status. Each handler stops early when the user is not
 * authenticated. Otherwise it either passes the whole broadcast on to StateAlertService, when
 * Preferences says the alert is handled here, or calls one of the abstract callbacks that
 * subclasses implement. The same info extra holds a permission string on the permission path and
 * an integer sensor id on the sensor path.
 */
package com.lorvivel.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.service.StateAlertService;
import com.lorvivel.android.statealert.SensorsManager;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.resources.sensors.SensorType;
import com.lorvivel.command.Preferences;

public abstract class BaseStateAlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The alert type travels as an enum ordinal. A missing extra gives the ordinal of None,
        // and any value other than Permission or Sensor matches neither branch, so the broadcast
        // is ignored.
        int alertType = intent.getIntExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT", Consts.LorvivelStateAlert.None.ordinal());

        if (alertType == Consts.LorvivelStateAlert.Permission.ordinal()) {
            parseMissingPermission(context, intent);
        } else if (alertType == Consts.LorvivelStateAlert.Sensor.ordinal()) {
            parseSensorStatusChanged(context, intent);
        }
    }

    /**
     * Three outcomes: return with a log line, start the alert service, or call one of the two
     * permission callbacks.
     */
    private void parseMissingPermission(Context context, Intent intent) {
        final String script = intent.getStringExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO");
        final boolean isLoggedIn = NetworkUtils.isAuthenticated(context);

        // The check always tests ACCESS_FINE_LOCATION, whatever the info extra holds. So the
        // callbacks below only run for an authenticated user who lacks that permission.
        if (!isLoggedIn || ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // user is not logged in || permission granted
            Logger.logWithContext(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.RECEIVER, Logger.Type.DEFAULT, "BaseStateAlertReceiver", "parseMissingPermission()",
                    "User logged in = " + isLoggedIn + " or/and permission already granted");
            return;
        }

        // If this flag is off, control goes to onDetectedMissingPermission and the dialog
        // preference is never read.
        if (Preferences.getInstance(context).isLorvivelHandlesStateAlert()) {
            if (Preferences.getInstance(context).shouldDisplayPermissionLocationDialog()) {
                Logger.logWithContext(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.RECEIVER, Logger.Type.DEFAULT, "BaseStateAlertReceiver", "parseMissingPermission()",
                        "Display permission dialog: " + script);
                // The service gets every extra of the broadcast, so it sees the same alert type
                // and info string.
                startAlertService(context, intent);
            } else {
                Logger.logWithContext(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.RECEIVER, Logger.Type.DEFAULT, "BaseStateAlertReceiver", "parseMissingPermission()",
                        "Wont show permission dialog: " + script);
                // The info string read from the intent is passed as the permission argument. It
                // can be null if the sender left it out.
                onDetectedMissingPermissionAfterUserPressedNeverAskAgain(context, script);
            }
        } else {
            Logger.logWithContext(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.RECEIVER, Logger.Type.DEFAULT, "BaseStateAlertReceiver", "parseMissingPermission()",
                    "Call onDetectedMissingPermission with " + script);
            onDetectedMissingPermission(context, script);
        }
    }

    /**
     * Unlike the permission path, authentication is the only gate here. No permission is checked
     * before a sensor alert is handled.
     */
    private void parseSensorStatusChanged(Context context, Intent intent) {
        final Logger logger = Logger.getInstance(context.getApplicationContext());
        if (!NetworkUtils.isAuthenticated(context)) {
            // user is not logged in
            logger.log(Logger.Level.DEBUG, Logger.Category.RECEIVER, Logger.Type.DEFAULT, "BaseStateAlertReceiver", "parseSensorStatusChanged()", "user not logged in");
            return;
        }

        // The sensor id is read as an int with -1 as default. The resolved name is used only in
        // the log lines below.
        final String sensorName = SensorsManager.getInstance().getSensorName(intent.getIntExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO", -1));

        if (Preferences.getInstance(context).isSensorStateAlert()) {
            logger.log(Logger.Level.DEBUG, Logger.Category.RECEIVER, Logger.Type.DEFAULT, "BaseStateAlertReceiver", "parseSensorStatusChanged()", sensorName + " disabled, lorvivel handles it");
            startAlertService(context, intent);
        } else {
            logger.log(Logger.Level.DEBUG, Logger.Category.RECEIVER, Logger.Type.DEFAULT, "BaseStateAlertReceiver", "parseSensorStatusChanged()", sensorName + " disabled, lorvivel doesn't handling it");
            // The same extra is read again to get the SensorType that the subclass callback takes.
            final SensorType lorvivelSensorType = SensorsManager.getInstance().getSensorType(intent.getIntExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO", -1));
            // If the remove-notification extra is absent, the flag passed to the subclass is
            // false.
            onSensorStateChanged(context, lorvivelSensorType, intent.getBooleanExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT_REMOVE_NOTIFICATION", false));
        }
    }

    /**
     * Builds an explicit intent for StateAlertService and copies all extras into it, so both alert
     * kinds reach the service in the same form.
     */
    private void startAlertService(Context context, Intent intent) {
        final Intent alert = new Intent(context, StateAlertService.class);
        alert.putExtras(intent);
        context.startService(alert);
    }

    /**
     * Called only for an authenticated user, and only when isSensorStateAlert is false.
     */
    public abstract void onSensorStateChanged(Context context, SensorType type, boolean removeNotificationIfDone);

    /**
     * Called only if Preferences.getInstance(context).isLorvivelHandlesStateAlert() == false
     */
    public abstract void onDetectedMissingPermission(Context context, String permission);

    /**
     * Called only if Preferences.getInstance(context).shouldDisplayPermissionLocationDialog() == false
     */
    public abstract void onDetectedMissingPermissionAfterUserPressedNeverAskAgain(Context context, String permission);
}
