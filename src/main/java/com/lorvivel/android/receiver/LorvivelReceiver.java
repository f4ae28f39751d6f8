/*
 * Acts as the central dispatcher for library and system broadcasts. First, an
 * authentication-complete broadcast addressed to this package stores the app's token and SDK
 * access token. Then, only if the user is authenticated, the action picks one handler: reset core
 * state on boot, upgrade or authentication, coordinate on package removal or logout, sync data,
 * register events, forward notification actions, or start scans of place clusters. Any exception
 * is logged and swallowed, so a failing handler cannot crash the receiver.
 */
package com.lorvivel.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.coordinate.CoordinatorService;
import com.lorvivel.android.database.DataSyncUtils;
import com.lorvivel.android.database.DeviceStateTableHandler;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.command.CoreManager;
import com.lorvivel.command.Preferences;
import com.lorvivel.command.SendPushRegistrationIdCommand;

public class LorvivelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or action returns at once, because every branch below compares the action
        // string.
        if ((intent == null) || (intent.getAction() == null)) {
            return;
        }
        try {

            // This check uses case-sensitive equals, while most of the later branches use
            // equalsIgnoreCase.
            if (intent.getAction().equals("com.lorvivel.android.ACTION_AUTHENTICATION_COMPLETE_BY_LORVIVEL_APP")) {
                // Tokens are stored only when the broadcast names this package as the authorized
                // app. Broadcasts meant for other apps fall through to the checks below without
                // changing preferences.
                if (context.getPackageName().equals(intent.getStringExtra("com.lorvivel.android.AUTHORIZED_APP"))) {
                    // The app id extra is used as the preference key and the token extra as its
                    // value.
                    Preferences.getInstance(context).setStringValue(intent.getStringExtra("com.lorvivel.android.EXTRA_APP_ID"), intent.getStringExtra("com.lorvivel.android.EXTRA_TOKEN"));
                    Preferences.getInstance(context).setAccessToken(intent.getStringExtra("com.lorvivel.android.EXTRA_SDK_TOKEN"));
                }
            }

            // Storing the token above runs first, so that this check can already see the new login
            // from the same broadcast.
            if (NetworkUtils.isAuthenticated(context)) {
                final String action = intent.getAction();
                // Four triggers share one reset path. The plain authentication-complete action
                // counts only when DeviceUtils.isWeaveApp returns true.
                if (action.equals("com.lorvivel.android.ACTION_AUTHENTICATION_COMPLETE_BY_LORVIVEL_APP") || (action.equalsIgnoreCase("com.lorvivel.android.ACTION_AUTHENTICATION_COMPLETE") && DeviceUtils.isWeaveApp(context)) ||
                        action.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED) || action.equalsIgnoreCase(Intent.ACTION_MY_PACKAGE_REPLACED)) {
                    // For boot and package-replaced broadcasts, the app id extra is usually
                    // absent, so null is passed to resetState.
                    CoreManager.getInstance().resetState(context.getApplicationContext(), intent.getStringExtra("com.lorvivel.android.EXTRA_APP_ID"));

                    if (action.equalsIgnoreCase(Intent.ACTION_MY_PACKAGE_REPLACED)) {
                        // After an app upgrade, the SDK version name is recorded as an upgradeApp
                        // device state. Then CommandService is started with command 56 and the
                        // foreground preference.
                        DeviceStateTableHandler.getInstance().insertState(context, "upgradeApp", DeviceUtils.getSdkVersionName(), Consts.Source.onChange.name());
                        final Intent commandService = new Intent(context, CommandService.class);
                        commandService.putExtra("com.lorvivel.android.EXTRA_COMMAND", 56);
                        commandService.putExtra("activate_foreground", Preferences.getInstance(context).isLorvivelAsForeground());
                        context.startService(commandService);
                    }

                    // This runs for every trigger in this branch and records the current pedometer
                    // preference as a string.
                    DeviceStateTableHandler.getInstance().insertState(context, "canUseCustomPedometer", "" + Preferences.getInstance(context).shouldUsePedometer(), Consts.Source.onChange.name());
                } else if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED)) {
                    // When a package is removed as part of an update, EXTRA_REPLACING is true and
                    // coordination is skipped.
                    if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                        CoordinatorService.startCoordination(context);
                    }
                } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_USER_LOGGED_OUT")) {
                    // Logout restarts coordination only when another app logged out. A logout by
                    // this package causes no action here.
                    if (!context.getPackageName().equals(intent.getStringExtra("com.lorvivel.android.AUTHORIZED_APP"))) {
                        CoordinatorService.startCoordination(context);
                    }
                } else if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REPLACED)) {
                    final String components = intent.getDataString();
                    // Only replacements whose data string contains com.google.android.gms schedule
                    // the activation reminder. Other package updates are ignored.
                    if (components != null && components.contains("com.google.android.gms")) {
                        NetworkUtils.scheduleActivationReminder(context);
                    }
                } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_DATA_COLLECTION_ACTIVATION_NEEDED")) {
                    CoreManager.getInstance().startCoordinator(context);
                } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_DATA_SYNC_REQUIRED")) {
                    DataSyncUtils.syncWithServerIfNecessary(context, true, true, DeviceUtils.getSyncSource(intent));
                } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_REGISTER_EVENT") || action.equalsIgnoreCase("com.lorvivel.android.ACTION_UNREGISTER_EVENT")) {
                    NetworkUtils.handleEventRegistration(context, intent);
                } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_GCM_REGISTRATION_ID_UPDATED")) {
                    final String registrationId = intent.getStringExtra("com.lorvivel.android.EXTRA_REGISTRATION_ID");
                    SendPushRegistrationIdCommand.enqueue(context, intent.getStringExtra("com.lorvivel.android.AUTHORIZED_APP"), registrationId);
                } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_CALL_PERSON_FROM_NOTIFICATION_ACTION")) {
                    NetworkUtils.startDialer(context, intent);
                } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_MESSAGE_PERSON_FROM_NOTIFICATION_ACTION")) {
                    NetworkUtils.startSmsComposer(context, intent);
                } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_NETWORK_IS_ACTIVE")) {
                    CoreManager.getInstance().checkPlaceCluster(context);
                } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_CREATE_NODE_ON_NOTIFICATION_RECEIVED")) {
                    NetworkUtils.launchAppWithExtras(context, intent);
                } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_REMOVE_NOTIFICATION_WAITING") || action.equalsIgnoreCase("com.lorvivel.android.ACTION_REMOVE_NOTIFICATION_REQUEST") || action.equalsIgnoreCase("com.lorvivel.android.ACTION_UPDATE_CARD_ON_NEW_NOTIFICATION")) {
                    NetworkUtils.broadcastWithExtras(context, intent, action);
                } else if (action.equalsIgnoreCase("com.lorvivel.android.SDK_AUTHENTICATE_SUCCESSFUL")) {
                    NetworkUtils.scheduleRawDataSync(context);
                } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_SYNC_RAW_DATA_POST_AUTHENTICATION")) {
                    // This sync passes true then false, whereas the DATA_SYNC_REQUIRED branch
                    // passes true twice, and its source is fixed to Authentication.
                    DataSyncUtils.syncWithServerIfNecessary(context, true, false, Consts.SyncSource.Authentication);
                }
            }
        } catch (Exception e) {
            // A failure in any branch ends up here, so one broadcast's failure does not affect
            // later broadcasts.
            Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.RECEIVER, "LorvivelReceiver", "onReceive()", e);
        }
    }
}
