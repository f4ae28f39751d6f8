/*
 * Static helpers between the SDK's services and client apps. They decide event registrations for
 * authorized apps and answer them with explicit broadcasts, start dial, SMS and launch activities
 * from notification intents, schedule and cancel alarms, and turn place data into location nodes.
 * Event registration reads the caller from AuthorizedAppStore and the required permissions from
 * EventDefinitionTable, then either broadcasts a failure or passes the subscription to
 * SubscribeApplicationToEventCommand. Being authenticated means only that Preferences holds an
 * access token, and scheduleRawDataSync uses that to arm or cancel its alarm.
 */
package com.lorvivel.android.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;

import com.lorvivel.android.ble.BleDetectionService;
import com.lorvivel.android.database.AuthorizedAppStore;
import com.lorvivel.android.database.EventDefinitionTable;
import com.lorvivel.android.database.NodeTable;
import com.lorvivel.android.object.LocationFix;
import com.lorvivel.android.object.Node2;
import com.lorvivel.android.object.PlaceInfo;
import com.lorvivel.android.service.ActivityLocationWatchdogIntentService;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.service.GeneralTasksIntentService;
import com.lorvivel.android.service.ScanVisibleAccessPointIntentService;
import com.lorvivel.android.service.SyncRawDataService;
import com.lorvivel.android.service.SyncSecondaryCollectionsIntentService;
import com.lorvivel.android.service.UpdateNodesInBackgroundIntentService;
import com.lorvivel.android.service.ble.ScanBleIntentService;
import com.lorvivel.networkproxy.data.response.AuthorizedAppData;
import com.lorvivel.sdk.config.LorvivelConsts;
import com.lorvivel.sdk.object.EventDefinition;
import com.lorvivel.sdk.object.Permission;
import com.lorvivel.command.Preferences;
import com.lorvivel.command.SubscribeApplicationToEventCommand;

import java.util.ArrayList;

public class NetworkUtils {

    /**
     * Checks only that a non-null token is stored; the token itself is not validated here.
     */
    public static boolean isAuthenticated(Context context) {
        return Preferences.getInstance(context).getAccessToken() != null;
    }

    /**
     * On log-in: runs the pending commands.
     */
    public static void initNetworkState(Context context) {
        notifyNetworkAvailable(context);
    }

    /**
     * On log-out: cancels the SDK's alarms.
     */
    public static void resetNetworkState(Context context) {
        cancelAllAlarms(context);
    }

    /**
     * Needs the token extra, the event name extra and a matching authorized app. If any of them is
     * missing, it returns without sending any response. An event with no definition (null
     * permissions) and an app that lacks any of the event's permissions both get failure code 8.
     * Otherwise the subscription is sent, with the request intent's action passed on as the
     * registration action.
     */
    public static void handleEventRegistration(Context context, Intent intent) {
        String token = intent.getStringExtra("com.lorvivel.android.EXTRA_TOKEN");
        if (token != null) {
            String eventName = intent.getStringExtra("com.lorvivel.android.EXTRA_EVENT_NAME");
            if (eventName != null) {
                AuthorizedAppData application = AuthorizedAppStore.getInstance().findByPackageName(context);
                if (application != null) {
                    ArrayList<Permission> permissions = getEventPermissions(context, eventName);
                    if (permissions == null) {
                        sendRegistrationFailure(application, context, eventName, 8);
                    } else if (!application.mPermissions.containsAll(permissions)) {
                        sendRegistrationFailure(application, context, eventName, 8);
                    } else {
                        SubscribeApplicationToEventCommand.sendSubscriptionCommand(context, eventName, intent.getAction(), application.mAppId, token);
                    }
                }
            }
        }
    }

    /**
     * Entry point by app id: it looks the app up and does nothing when the id is not in
     * AuthorizedAppStore.
     */
    public static void sendRegistrationFailure(String appId, Context context, String eventName, int errorCode) {
        AuthorizedAppData app = AuthorizedAppStore.getInstance().findByAppId(context, appId);
        if (app != null) {
            sendRegistrationFailure(app, context, eventName, errorCode);
        }
    }

    /**
     * The explicit component, made of the app's package and its registered receiver, delivers the
     * failure only to that app's receiver and not to every listener of the action.
     */
    private static void sendRegistrationFailure(AuthorizedAppData app, Context context, String eventName, int errorCode) {
        Intent intent = new Intent("com.lorvivel.android.ACTION_EVENT_REGISTRATION_RESPONSE");
        intent.putExtra("com.lorvivel.android.EXTRA_SUCCESS", false);
        intent.putExtra("com.lorvivel.android.EXTRA_EVENT_NAME", eventName);
        intent.putExtra(LorvivelConsts.EXTRA_ERROR_CODE, errorCode);
        intent.setComponent(new ComponentName(app.mPackageName, app.mBroadcastReceiverName));
        context.sendBroadcast(intent);
    }

    public static void sendRegistrationSuccess(String appId, String eventName, Context context, String registrationAction) {
        AuthorizedAppData app = AuthorizedAppStore.getInstance().findByAppId(context, appId);
        if (app != null) {
            sendRegistrationSuccess(app, eventName, context, registrationAction);
        }
    }

    /**
     * Mirrors the failure response but carries the registration action instead of an error code,
     * and it is addressed the same way to the app's own receiver.
     */
    public static void sendRegistrationSuccess(AuthorizedAppData application, String eventName, Context context, String registrationAction) {
        Intent intent = new Intent("com.lorvivel.android.ACTION_EVENT_REGISTRATION_RESPONSE");
        intent.putExtra("com.lorvivel.android.EXTRA_SUCCESS", true);
        intent.putExtra("com.lorvivel.android.EXTRA_EVENT_NAME", eventName);
        intent.putExtra("com.lorvivel.android.EXTRA_REGISTRATION_ACTION", registrationAction);
        intent.setComponent(new ComponentName(application.mPackageName, application.mBroadcastReceiverName));
        context.sendBroadcast(intent);
    }

    /**
     * Returns null rather than an empty list when the event has no definition;
     * handleEventRegistration treats that null as a failure.
     */
    public static ArrayList<Permission> getEventPermissions(Context context, String eventName) {
        EventDefinition definition = EventDefinitionTable.getInstance().getEventDefinitionByName(context, eventName);
        return definition == null ? null : definition.mAssociatedPermissions;
    }

    /**
     * Clears the notification that triggered the action first; if the id extra is missing it
     * defaults to -1. The incoming data URI is passed unchanged to ACTION_DIAL, which opens the
     * dialer without placing a call, and NEW_TASK lets a non-activity context start it.
     */
    public static void startDialer(Context context, Intent intent) {
        cancelNotification(context, intent.getIntExtra("com.lorvivel.android.EXTRA_NOTIFICATION_ID", -1));
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        dialIntent.setData(intent.getData());
        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dialIntent);
    }

    /**
     * Same steps as startDialer, but ACTION_SENDTO opens a composer for the incoming data URI.
     */
    public static void startSmsComposer(Context context, Intent intent) {
        cancelNotification(context, intent.getIntExtra("com.lorvivel.android.EXTRA_NOTIFICATION_ID", -1));
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        smsIntent.setData(intent.getData());
        smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(smsIntent);
    }

    /**
     * Starts this package's own launcher activity, copying every extra of the incoming intent onto
     * it.
     */
    public static void launchAppWithExtras(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
            launchIntent.putExtras(intent);
            context.startActivity(launchIntent);
        }
    }

    /**
     * Re-sends the incoming extras under the given action as an implicit broadcast, with no target
     * component.
     */
    public static void broadcastWithExtras(Context context, Intent intent, String broadcast) {
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            Intent appIntent = new Intent(broadcast);
            appIntent.putExtras(intent);
            context.sendBroadcast(appIntent);
        }
    }

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManagerCompat.from(context).cancel(notificationId);
    }

    /**
     * Logs at INFO level and then starts CommandService with command code 28 under EXTRA_COMMAND.
     */
    public static void notifyNetworkAvailable(Context context) {
        Logger.logWithContext(context, Logger.Level.INFO, Logger.Category.UTILS, Logger.Type.NETWORK, "LorvivelUtils", "onNetworkBecomeAvailable()", null);
        Intent sendItemsIntent = new Intent(context, CommandService.class);
        sendItemsIntent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 28);
        context.startService(sendItemsIntent);
    }

    /**
     * Sets a one-shot alarm that fires the activation broadcast 60 * 1000 ms (one minute) from now
     * and wakes the device if needed. Because it uses request code 0 with FLAG_UPDATE_CURRENT, a
     * repeated call replaces the pending alarm instead of adding a second one.
     */
    public static void scheduleActivationReminder(Context context) {
        Intent intent = new Intent("com.lorvivel.android.ACTION_DATA_COLLECTION_ACTIVATION_NEEDED");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60 * 1000, pendingIntent);
    }

    /**
     * Sizes the window to the full screen width and 85% of the screen height, anchored at the
     * bottom. For example, a 1920-pixel-tall display gives a 1632-pixel window, because the cast
     * truncates the fraction.
     */
    public static void setBottomSheetLayout(Activity activity) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = (int) (displayMetrics.heightPixels * 0.85);
        activity.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        activity.getWindow().setLayout(width, height);
    }

    /**
     * Starts CommandService with command code 43 under EXTRA_COMMAND.
     */
    public static void startCollectionCommand(Context context) {
        Intent intent = new Intent(context, CommandService.class);
        intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 43);
        context.startService(intent);
    }

    /**
     * Arms a one-minute wakeup alarm for the post-authentication raw data sync when a token is
     * stored, and otherwise cancels that same alarm, so calling it after log-out clears a pending
     * sync.
     */
    public static void scheduleRawDataSync(Context context) {
        Intent intent = new Intent("com.lorvivel.android.ACTION_SYNC_RAW_DATA_POST_AUTHENTICATION");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (NetworkUtils.isAuthenticated(context)) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60 * 1000, pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * The PendingIntents are rebuilt from the application context with request code 0. Matching
     * compares action or target class but not extras, so each cancel removes the alarm that was
     * scheduled with the same intent.
     */
    public static void cancelAllAlarms(Context context) {
        Context appContext = context.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(PendingIntent.getBroadcast(appContext, 0, new Intent("com.lorvivel.android.ACTION_SYNC_RAW_DATA_POST_AUTHENTICATION"), PendingIntent.FLAG_UPDATE_CURRENT));
            alarmManager.cancel(PendingIntent.getBroadcast(appContext, 0, new Intent("com.lorvivel.android.ACTION_DATA_COLLECTION_ACTIVATION_NEEDED"), PendingIntent.FLAG_UPDATE_CURRENT));
            // The two extras on this intent play no part in the match, so this cancels any alarm
            // targeting BleDetectionService with request code 0.
            alarmManager.cancel(
                    PendingIntent.getService(
                            appContext,
                            0,
                            new Intent(appContext, BleDetectionService.class)
                                    .putExtra("com.lorvivel.library.EXTRA_COMMAND", 1)
                                    .putExtra("com.nerua.android.EXTRA_FORCE_SERVICES_DISCOVERY", true),
                            PendingIntent.FLAG_UPDATE_CURRENT)
            );
            alarmManager.cancel(PendingIntent.getService(appContext, 0, new Intent(appContext, UpdateNodesInBackgroundIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT));
            alarmManager.cancel(PendingIntent.getService(appContext, 0, new Intent(appContext, SyncSecondaryCollectionsIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT));
            alarmManager.cancel(PendingIntent.getService(appContext, 0, new Intent(appContext, SyncRawDataService.class), PendingIntent.FLAG_UPDATE_CURRENT));
            alarmManager.cancel(PendingIntent.getService(appContext, 0, new Intent(appContext, ActivityLocationWatchdogIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT));
            alarmManager.cancel(PendingIntent.getService(appContext, 0, new Intent(appContext, GeneralTasksIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT));
            alarmManager.cancel(PendingIntent.getService(appContext, 0, new Intent(appContext, ScanBleIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT));
            alarmManager.cancel(PendingIntent.getService(appContext, 0, new Intent(appContext, ScanVisibleAccessPointIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /**
     * Loads every stored node of type "location" and keeps those within the given distance in
     * meters; the boundary is inclusive, so a node exactly 100 m away is kept for distance 100.
     * The arguments come in lng, lat order, and they are swapped back for distanceMeters, which
     * takes latitude first. Each node needs a non-null location.
     */
    public static ArrayList<Node2> getNodesInRadius(Context context, double lng, double lat, double distance) {
        ArrayList<Node2> nodes = new ArrayList<Node2>();
        ArrayList<Node2> searchList = NodeTable.getInstance(context).getNodesByType(context, "location");
        for (Node2 node2 : searchList) {
            if (PlaceUtils.distanceMeters(lat, lng, node2.location.getLatitude(), node2.location.getLongitude()) <= distance) {
                nodes.add(node2);
            }
        }
        return nodes;
    }

    /**
     * Builds an unsaved node of vendor and type "location". Without a custom name, both name and
     * address get the place name, falling back to the formatted address when the name is empty. So
     * name "" with address "Main St 1" gives "Main St 1" for both. With a custom name, name
     * prefers customName, while address and formattedAddress take the formatted address.
     */
    public static Node2 buildNodeFromPlace(PlaceInfo place, boolean useCustomName) {
        Node2 node = new Node2();
        if (!useCustomName) {
            String title = place.name;
            if (TextUtils.isEmpty(title)) {
                title = place.formattedAddress;
            }
            node.name = title;
            node.address = title;
        } else {
            node.name = TextUtils.isEmpty(place.customName) ? place.formattedAddress : place.customName;
            node.address = place.formattedAddress;
            node.formattedAddress = place.formattedAddress;
        }
        node.googlePlaceId = place.googleId;
        node.vendor = "location";
        // getNodesInRadius searches by this "location" type.
        node.nodeType = "location";
        // Only latitude and longitude are copied into the fix.
        LocationFix location = new LocationFix();
        location.longitude = place.longitude;
        location.latitude = place.latitude;
        node.location = location;
        return node;
    }

}
