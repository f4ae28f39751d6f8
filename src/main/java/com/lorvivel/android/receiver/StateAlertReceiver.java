package com.lorvivel.android.receiver;

import android.content.Context;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.resources.sensors.SensorType;

/**
 * The state-alert receiver the SDK declares for its own ACTION_LORVIVEL_STATE_ALERT broadcasts.
 * When the SDK handles state alerts (enableLorvivelHandingStateAlertMessages), the base class
 * raises the alert notification; otherwise the alert is left to the host app and only logged here.
 */
public class StateAlertReceiver extends BaseStateAlertReceiver {

    @Override
    public void onSensorStateChanged(Context context, SensorType type, boolean removeNotificationIfDone) {
        log(context, "onSensorStateChanged()", type + (removeNotificationIfDone ? " enabled" : " disabled"));
    }

    @Override
    public void onDetectedMissingPermission(Context context, String permission) {
        log(context, "onDetectedMissingPermission()", permission);
    }

    @Override
    public void onDetectedMissingPermissionAfterUserPressedNeverAskAgain(Context context, String permission) {
        log(context, "onDetectedMissingPermissionAfterUserPressedNeverAskAgain()", permission);
    }

    private static void log(Context context, String method, String message) {
        Logger.logWithContext(context.getApplicationContext(), Logger.Level.INFO, Logger.Category.RECEIVER, Logger.Type.DEFAULT,
                "StateAlertReceiver", method, message);
    }
}
