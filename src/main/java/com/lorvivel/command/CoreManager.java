/*
 * Central entry point for the SDK's Android side: a lazily created shared instance holds the sync
 * configuration and, on Lollipop and later, a JobServiceManager. init prepares the database and
 * wraps the default crash handler. startServices does nothing without a stored access token;
 * otherwise it starts the long-running services and registers periodic work, and stopServices
 * undoes that work. Periodic work goes through scheduleTask and cancelTask, which use JobScheduler
 * job IDs on Lollipop and later and repeating AlarmManager PendingIntents below it, so callers
 * pass both forms. Login and logout drive command-service syncs, turn receivers on or off, and
 * wipe preferences, caches and the database.
 */
package com.lorvivel.command;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.coordinate.CoordinatorService;
import com.lorvivel.android.database.DatabaseHandler;
import com.lorvivel.android.geofence.FenceManager;
import com.lorvivel.android.object.Node2;
import com.lorvivel.android.receiver.DeviceStateMonitorReceiver;
import com.lorvivel.android.receiver.LorvivelReceiver;
import com.lorvivel.android.receiver.ScanRequestReceiver;
import com.lorvivel.android.service.ActivityLocationWatchdogIntentService;
import com.lorvivel.android.service.ActivityLocationWatchdogJobService;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.service.DataSyncJobService;
import com.lorvivel.android.service.DeviceIdleService;
import com.lorvivel.android.service.DeviceStateMonitorService;
import com.lorvivel.android.service.GPSListenerService;
import com.lorvivel.android.service.GeneralTasksIntentService;
import com.lorvivel.android.service.GeneralTasksJobService;
import com.lorvivel.android.service.InternetConnectivityService;
import com.lorvivel.android.service.JobServiceManager;
import com.lorvivel.android.service.MiscEventsService;
import com.lorvivel.android.service.RunningModeService;
import com.lorvivel.android.service.ScanJobService;
import com.lorvivel.android.service.StepDetectionService;
import com.lorvivel.android.service.SyncJobService;
import com.lorvivel.android.service.SyncRawDataService;
import com.lorvivel.android.service.SyncSecondaryCollectionsIntentService;
import com.lorvivel.android.service.UpdateNodesInBackgroundIntentService;
import com.lorvivel.android.service.VisibleAccessPointsService;
import com.lorvivel.android.service.activity.ActivityRecognitionTimerService;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.android.utils.GcmRegistrationStore;
import com.lorvivel.android.utils.LocationHelper;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.android.utils.Tracker;
import com.lorvivel.gms.GmsReceiver;

import org.json.JSONObject;

public class CoreManager {

    /**
     * Lazily created by getInstance; it is public and mutable, so whatever object is stored here
     * is what getInstance returns.
     */
    public static CoreManager instance;
    /**
     * Starts as a default SyncConfig so getConfig never returns null before init; init replaces it
     * with the caller's config.
     */
    protected SyncConfig config = new SyncConfig();

    /**
     * Set only by the constructor on Lollipop (API 21) and later, so getJobHelper returns null on
     * older devices.
     */
    private JobServiceManager jobHelper;

    /**
     * Creates the instance on the first call without synchronization and returns the stored object
     * on every later call.
     */
    public static CoreManager getInstance() {
        if (instance == null) {
            instance = new CoreManager();
        }
        return instance;
    }

    public CoreManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            jobHelper = new JobServiceManager();
        }
    }

    /**
     * Only triggers DatabaseHandler.getInstance; both init and logout go through this method.
     */
    public void initDatabase(Context context) {
        DatabaseHandler.getInstance(context);
    }

    /**
     * The database is prepared before the config is stored and before the crash handler is
     * installed.
     */
    public void init(final Context context, SyncConfig config) {
        initDatabase(context);
        this.config = config;
        Log.i(getClass().getSimpleName(), "Lorvivel initializing");
        // Captured before it is replaced so that the new handler can chain to it.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // Logs the throwable at WARNING through the application context, then passes it on
                // so that whatever handler was installed before still runs; with no earlier
                // handler the exception is only logged.
                Logger.log(context.getApplicationContext(), Logger.Level.WARNING, Logger.Category.DEFAULT, getClass().getSimpleName(), "init()", ex);

                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, ex);
                }
            }
        });
    }

    public SyncConfig getConfig() {
        return config;
    }

    /**
     * Returns the app's display label, or an empty string when context is null or loading the
     * label throws.
     */
    public static String getAppLabel(Context context) {
        String appName = "";
        try {
            appName = context == null ? "" : context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    public void startCoordinator(Context context) {
        CoordinatorService.startCoordination(context);
    }

    public void stopCoordinator(Context context) {
        CoordinatorService.stopCoordination(context);
    }

    /**
     * Starts the background services and schedules the periodic tasks when a session exists.
     */
    public void startServices(Context context) {

        // No access token means no signed-in session, so nothing is started or scheduled.
        if(Preferences.getInstance(context).getAccessToken()==null)
            return;

        context.startService(miscEventsIntent(context));
        context.startService(deviceStateMonitorIntent(context));
        context.startService(deviceIdleIntent(context));
        context.startService(internetConnectivityIntent(context));
        context.startService(stepDetectionIntent(context));

        // Night-sync scheduling happens only on Lollipop and later; see configureJobService.
        configureJobService(context);

        // Raw-data sync runs under job ID 45 every 45 minutes (30 + 15 minutes = 2,700,000 ms);
        // the job class is used on Lollipop and later, the PendingIntent below that.
        scheduleTask(context, 45, AlarmManager.INTERVAL_HALF_HOUR + AlarmManager.INTERVAL_FIFTEEN_MINUTES, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? DataSyncJobService.class : null, JobInfo.NETWORK_TYPE_NONE, syncRawDataPendingIntent(context));
        // The activity/location watchdog runs under job ID 1001 at
        // Consts.ACTIVITY_WATCHDOG_INTERVAL, in the same dual form as the sync above.
        scheduleTask(context, 1001, Consts.ACTIVITY_WATCHDOG_INTERVAL, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? ActivityLocationWatchdogJobService.class : null, JobInfo.NETWORK_TYPE_NONE, activityWatchdogPendingIntent(context));

        // Lollipop and later use JobScheduler jobs 1006 (every 15 minutes) and 454 (hourly) with
        // no PendingIntent. Older versions get alarm-only tasks, whose job ID of -1 is never read
        // on that path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scheduleTask(context, 1006, AlarmManager.INTERVAL_FIFTEEN_MINUTES, ScanJobService.class, JobInfo.NETWORK_TYPE_NONE, null);
            scheduleTask(context, 454, 1 * AlarmManager.INTERVAL_HOUR, SyncJobService.class, JobInfo.NETWORK_TYPE_NONE, null);
        }
        else {
            scheduleTask(context, -1, Consts.VAP_SCAN_INTERVAL, null, JobInfo.NETWORK_TYPE_NONE, vapScanPendingIntent(context));
            // The BLE scan alarm is registered only on devices that report BLE support;
            // stopServices applies the same check before cancelling.
            if (DeviceUtils.isBleSupported(context)) {
                scheduleTask(context, -1, AlarmManager.INTERVAL_FIFTEEN_MINUTES, null, JobInfo.NETWORK_TYPE_NONE, bleScanPendingIntent(context));
            }
            scheduleTask(context, -1, Consts.SECONDARY_SYNC_INTERVAL, null, JobInfo.NETWORK_TYPE_NONE, syncSecondaryPendingIntent(context));
            // Nodes are updated every 4 hours (14,400,000 ms).
            scheduleTask(context, -1, 4 * AlarmManager.INTERVAL_HOUR, null, JobInfo.NETWORK_TYPE_NONE, updateNodesPendingIntent(context));
        }

        // Shows or hides the running-mode notification according to the stored runner flag.
        RunningModeService.setRunningModeNotification(context, Preferences.getInstance(context).isRunner());
    }

    /**
     * Stops the background services and cancels the scheduled tasks.
     */
    public void stopServices(Context context) {

        // Tears down what startServices set up, and also stops services started elsewhere (the
        // command service, the GPS listener and the activity recognition timer), with the
        // coordinator stopped last.
        FenceManager.getInstance().unregisterReceiver();

        context.stopService(miscEventsIntent(context));
        context.stopService(deviceStateMonitorIntent(context));
        context.stopService(deviceIdleIntent(context));
        context.stopService(internetConnectivityIntent(context));
        context.stopService(stepDetectionIntent(context));

        context.stopService(new Intent(context, CommandService.class));
        context.stopService(new Intent(context, GPSListenerService.class));
        context.stopService(new Intent(context, ActivityRecognitionTimerService.class));

        // cancelAll removes every job this app has scheduled, including the jobs that the later
        // cancelTask calls also name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((JobScheduler)context.getSystemService( Context.JOB_SCHEDULER_SERVICE)).cancelAll();
        }

        // cancelTask is given a PendingIntent rebuilt the same way startServices built it (same
        // component, request code 0), so the alarm manager matches it to the scheduled alarm.
        cancelTask(context, 45, syncRawDataPendingIntent(context));
        cancelTask(context, 1001, activityWatchdogPendingIntent(context));

        // A new GmsReceiver on the application context is created here only to call unregister.
        GmsReceiver gmsReceiver = new GmsReceiver(context.getApplicationContext(), null);
        gmsReceiver.unregister();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cancelTask(context, 1006, null);
            cancelTask(context, 454, null);
        }
        else {
            if (DeviceUtils.isBleSupported(context)) {
                cancelTask(context, -1, bleScanPendingIntent(context));
            }
            cancelTask(context, -1, vapScanPendingIntent(context));
            cancelTask(context, -1, updateNodesPendingIntent(context));
            cancelTask(context, -1, syncSecondaryPendingIntent(context));
        }

        // Forced off here rather than read from the preferences.
        RunningModeService.setRunningModeNotification(context, false);

        context.stopService(new Intent(context, CoordinatorService.class));
    }

    /**
     * Each of these builds an explicit Intent for one service; startServices and stopServices use
     * the same builder, so both refer to the same component.
     */
    public Intent deviceStateMonitorIntent(Context context) {
        return new Intent(context,DeviceStateMonitorService.class);
    }

    public Intent miscEventsIntent(Context context) {
        return new Intent(context,MiscEventsService.class);
    }

    public Intent deviceIdleIntent(Context context) {
        return new Intent(context,DeviceIdleService.class);
    }

    public Intent internetConnectivityIntent(Context context) {
        return new Intent(context,InternetConnectivityService.class);
    }

    public Intent stepDetectionIntent(Context context) {
        return new Intent(context,StepDetectionService.class);
    }

    public Intent visibleAccessPointsIntent(Context context) {
        return new Intent(context,VisibleAccessPointsService.class);
    }

    /**
     * Every PendingIntent here uses request code 0. They stay distinct because their intents name
     * different components or actions, and FLAG_UPDATE_CURRENT reuses an existing matching
     * PendingIntent while replacing its extras.
     */
    private PendingIntent updateNodesPendingIntent(Context context) {
        return PendingIntent.getService(context, 0, new Intent(context, UpdateNodesInBackgroundIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent syncSecondaryPendingIntent(Context context) {
        return PendingIntent.getService(context, 0, new Intent(context, SyncSecondaryCollectionsIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent syncRawDataPendingIntent(Context context) {
        return PendingIntent.getService(context, 0, new Intent(context, SyncRawDataService.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent activityWatchdogPendingIntent(Context context) {
        return PendingIntent.getService(context, 0, new Intent(context, ActivityLocationWatchdogIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent generalTasksPendingIntent(Context context) {
        return PendingIntent.getService(context, 0, new Intent(context, GeneralTasksIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The BLE and VAP scans target the same receiver but use different actions, so they yield two
     * separate PendingIntents.
     */
    private PendingIntent bleScanPendingIntent(Context context) {
        Intent bleScanIntent = new Intent("com.lorvivel.android.ACTION_SCAN_BLE");
        bleScanIntent.setClass(context, ScanRequestReceiver.class);
        return PendingIntent.getBroadcast(context, 0, bleScanIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent vapScanPendingIntent(Context context) {
        Intent vapScanIntent = new Intent("com.lorvivel.android.ACTION_SCAN_VAP");
        vapScanIntent.setClass(context.getApplicationContext(), ScanRequestReceiver.class);
       return PendingIntent.getBroadcast(context.getApplicationContext(), 0, vapScanIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * On Lollipop and later, the job under jobId is cancelled and rescheduled as a periodic job
     * for cls with the given network requirement; triggerResponse is ignored, and cls must be
     * non-null. Below Lollipop, jobId, cls and networkType are ignored, and a non-null
     * triggerResponse is set as a repeating RTC_WAKEUP alarm.
     */
    public void scheduleTask(final Context context, int jobId, long period, final Class<?> cls, int networkType, final PendingIntent triggerResponse) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler scheduler = (JobScheduler) context.getSystemService( Context.JOB_SCHEDULER_SERVICE);
            // Cancelling first means a repeated call leaves one job under this ID, with the new
            // period.
            scheduler.cancel(jobId);
            JobInfo.Builder builder =
                    new JobInfo.Builder(jobId, new ComponentName(context, cls));

            builder.setRequiredNetworkType(networkType);
            builder.setPeriodic(period);
            scheduler.schedule(builder.build());

        }
        else {
            if (triggerResponse != null) {
                try {
                    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // The first trigger is now, then one every period milliseconds; on API 19 and
                    // later, repeating alarms are inexact.
                    am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), period, triggerResponse);
                } catch (Exception e) {
                    // A failure to set the alarm is printed and logged at WARNING, not rethrown.
                    e.printStackTrace();
                    Logger.log(context.getApplicationContext(), Logger.Level.WARNING, Logger.Category.DEFAULT, "Lorvivel", "activateScheduleTask()", e);
                }
            }
        }
    }

    /**
     * Mirrors scheduleTask: a job ID on Lollipop and later, a PendingIntent below it; below
     * Lollipop a null PendingIntent makes this a no-op.
     */
    public void cancelTask(final Context context, int jobId, PendingIntent triggerResponse) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler scheduler = (JobScheduler) context.getSystemService( Context.JOB_SCHEDULER_SERVICE);
            scheduler.cancel(jobId);
        }
        else {
            if (triggerResponse != null) {
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                am.cancel(triggerResponse);
                // Cancelling the PendingIntent too invalidates the token itself, so later sends of
                // it fail.
                triggerResponse.cancel();
            }
        }
    }

    public void logout(Context context) {
        Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.AUTHENTICATION, Logger.Type.DEFAULT, "Lorvivel", "logout()", null);

        // The stored preferences are cleared right after the log call, before anything else is
        // torn down.
        Preferences.getInstance(context).clear();

        // Disables the three manifest receivers, so they stop receiving broadcasts until they are
        // re-enabled.
        setReceiversEnabled(context, false);

        RequestQueueManager requestQueue = RequestQueueManager.getInstance(context);
        requestQueue.cancelAll();

        stopCoordinator(context);

        PlaceClusterGeofencesRegistrationCommand.enqueueRegistration(context, false);
        Tracker.getInstance(context.getApplicationContext()).shutdown();

        // The Volley cache is cleared after pending requests are cancelled, so cached responses
        // from this session are dropped.
        requestQueue.getRequestQueue().getCache().clear();

        new GcmRegistrationStore().clearRegistration(context);

        LocationHelper.getInstance().clearSavedPlace(context);

        Intent broadcastIntent = new Intent("com.lorvivel.android.ACTION_USER_LOGGED_OUT");
        // Listeners of the logged-out broadcast receive this app's package name in the extra.
        broadcastIntent.putExtra("com.lorvivel.android.AUTHORIZED_APP", context.getPackageName());
        context.sendBroadcast(broadcastIntent);

        // Job ID 1002 is the general-tasks task that resetState schedules.
        cancelTask(context, 1002, generalTasksPendingIntent(context));

        NetworkUtils.resetNetworkState(context);
        // The database is deleted last, and initDatabase runs right after it, so
        // DatabaseHandler.getInstance is called once more after the delete.
        DatabaseHandler.getInstance(context).deleteDatabase(context);
        initDatabase(context);
    }

    /**
     * Starts, in this order: a command-service data sync (command 3), the known-device, capability
     * (with partnerName) and event-definition syncs, the collection command, and a full sync
     * (command 51).
     */
    public void onLogin(Context context, String partnerName) {
        requestDataSync(context);
        SyncKnownDevicesCommand.startKnownDevicesSync(context);
        SyncCapabilitiesCommand.startSyncCapabilities(context, partnerName);
        SyncEventDefinitionsCommand.startEventDefinitionsSync(context);
        NetworkUtils.startCollectionCommand(context);
        requestFullSync(context);
    }

    /**
     * Both sync requests reach CommandService as a single integer under EXTRA_COMMAND.
     */
    private void requestFullSync(Context context) {
        Intent intent = new Intent(context, CommandService.class);
        intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 51);
        context.startService(intent);
    }

    public void requestDataSync(Context context) {
        Intent intent = new Intent(context, CommandService.class);
        intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 3);
        context.startService(intent);
    }

    /**
     * The 24-hour check runs only when a network is available.
     */
    public void checkPlaceCluster(Context context) {
        if (DeviceUtils.isNetworkAvailable(context)) {
            updatePlaceClusters(context);
        }
    }

    /**
     * Re-registers place-cluster geofences at most once per 24 hours (86,400,000 ms). A missing
     * timestamp reads as 0, so the first call always runs. For example, with the last update at T,
     * a call at T + 23 h is skipped and a call at T + 25 h runs and stores the new time.
     */
    public void updatePlaceClusters(Context context) {
        SharedPreferences prefs = Preferences.getInstance(context).getPreferences();
        long lastUpdate = prefs.getLong("place_cluster_last_update", 0);
        if (System.currentTimeMillis() - lastUpdate > 86400000) {
            PlaceClusterGeofencesRegistrationCommand.enqueueRegistration(context, true);
            // The timestamp is stored right after enqueueing, whether or not the registration
            // later succeeds; commit writes synchronously.
            Preferences.getInstance(context).getEditor().putLong("place_cluster_last_update", System.currentTimeMillis()).commit();
        }
    }

    /**
     * Posts the node to api/nodes/ and returns the parsed node. It returns null when building the
     * body, sending the request or parsing throws, including when the result is null or not a
     * JSONObject.
     */
    public Node2 createNode(Context context, Node2 node, String entitySource) {
        final String url = ApiConfig.baseUrl + "api/nodes/";
        Node2 newNode = null;
        JSONObject body = new JSONObject();
        try {
            JSONObject nodeJson = node.toJson();
            // Body shape: {"node": the node JSON plus "node_type", "entity_source": value}; the
            // second key is added only when entitySource is non-empty.
            nodeJson.put("node_type", DeviceUtils.getNodeType(node));
            body.put("node", nodeJson);
            if (!TextUtils.isEmpty(entitySource)) {
                body.put("entity_source", entitySource);
            }

            JsonRequest request = new JsonRequest(Preferences.getInstance(context), Request.Method.POST, url,
                    body, Preferences.getInstance(context).getAccessToken(), null, null);

            // The result is read straight from the returned Response, not through a listener.
            Response r = RequestQueueManager.getInstance(context).performCachedRequest(request, false);
            JSONObject response = (JSONObject) r.result;
            NodeResponse bulkResponse = new NodeResponse();
            // status_code defaults to 0 when it is absent.
            bulkResponse.parse(((JSONObject)r.result).toString(), response.optInt("status_code", 0));
            // The result keeps the input node's sortOrder.
            bulkResponse.sortOrder = node.sortOrder;
            String message = String.format( "Success: %s : %s : %s", bulkResponse.isSuccess(), "POST", url);
            Logger.log(context, Logger.Level.INFO, Logger.Category.DEFAULT, Logger.Type.CALLBACK, "Lorvivel", "createNodeBlocking()", message);

            newNode = bulkResponse.node;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return newNode;
    }

    /**
     * Opens a mail composer addressed to the support mailbox; FLAG_ACTIVITY_NEW_TASK lets it start
     * from a non-Activity context.
     */
    public void sendSupportEmail(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        intent.setData(Uri.parse("mailto:support@sdk-vendor.example"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Rebuilds a logged-in state: network state, the coordinator and the onLogin syncs, then
     * general tasks under job ID 1002 every 5 hours (18,000,000 ms), which logout cancels.
     */
    public void resetState(Context context, String partnerName) {
        NetworkUtils.initNetworkState(context);
        getInstance().startCoordinator(context);
        getInstance().onLogin(context, partnerName);
        scheduleTask(context, 1002, 18000000L, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? GeneralTasksJobService.class : null, JobInfo.NETWORK_TYPE_NONE, generalTasksPendingIntent(context));
    }

    /**
     * Below Lollipop, nothing is scheduled here.
     */
    public void configureJobService(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobServiceManager.scheduleStartNightSync(context.getApplicationContext(), false);
        }
    }

    /**
     * True only when Play services reports SUCCESS; any other result code, or an exception, gives
     * false.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        boolean isAvailable = false;
        try {
            int checkGooglePlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            isAvailable = checkGooglePlayServicesAvailable == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isAvailable;
    }

    public JobServiceManager getJobHelper() {
        return jobHelper;
    }

    /**
     * Sets all three receivers to enabled or disabled with DONT_KILL_APP, so the change does not
     * kill the app process; the setting stays until it is changed again.
     */
    public static void setReceiversEnabled(Context context, boolean enable) {

        ComponentName component = new ComponentName(context, LorvivelReceiver.class);
        context.getPackageManager().setComponentEnabledSetting(component, enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        component = new ComponentName(context, DeviceStateMonitorReceiver.class);
        context.getPackageManager().setComponentEnabledSetting(component, enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        component = new ComponentName(context, ScanRequestReceiver.class);
        context.getPackageManager().setComponentEnabledSetting(component, enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
