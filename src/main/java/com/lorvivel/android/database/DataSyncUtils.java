package com.lorvivel.android.database;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.service.DataSyncJobService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.command.EngagementSyncManager;
import com.lorvivel.command.IdleCommand;
import com.lorvivel.command.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for scheduling and triggering data sync with the server.
 */
public class DataSyncUtils {

    /**
     * Builds a new list on every call. hasPendingData walks it in this order and stops at the
     * first handler that reports pending rows.
     */
    public static ArrayList<JsonRowConverter> getTableHandlers() {
        ArrayList<JsonRowConverter> handlers = new ArrayList<>();
        handlers.add(DeviceEventTableHandler.getInstance());
        handlers.add(DeviceDatabase.getInstance());
        handlers.add(AccessPointDao.getInstance());
        handlers.add(LocationsLoggingTableHandler.getInstance());
        handlers.add(VisibleDevicesTableHandler.getInstance());
        return handlers;
    }



    /**
     * There are three paths. With forceSync the sync starts at once. Otherwise pending data is
     * checked first, either on the calling thread or, when fromDatabase is true, in a background
     * task.
     */
    public static void syncWithServerIfNecessary(Context context, boolean forceSync, boolean fromDatabase, Consts.SyncSource syncSource) {
        Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.SYNC,
            "DataCollectionUtils", "syncWithServerIfNecessary()", "syncSource = " + syncSource.name() + " forceSync = " +
            forceSync + "fromAsyncTask = " + fromDatabase + " syncSource = ");


        if (forceSync) {
            syncWithServer(context, forceSync, syncSource);
        } else if (!fromDatabase) {


            if (hasPendingData(context)) {
                syncWithServer(context, forceSync, syncSource);
            }
        } else {

            // The pending-data check runs off the calling thread. onPostExecute runs on the main
            // thread, so syncWithServer is started from there.
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    return hasPendingData(context);
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    if (aBoolean) {
                        syncWithServer(context, forceSync, syncSource);
                    }
                }
            }.execute();
        }
    }

    /**
     * The sync time is stored before any command starts, so isSyncDue with this key measures from
     * the attempt, not from completion.
     */
    private static void syncWithServer(Context context, boolean forceSync, Consts.SyncSource syncSource) {
        Preferences.getInstance(context).putLong("KEY_LAST_SYNC_DATA",
                System.currentTimeMillis());

        // Chunk numbering starts at 1. This command is sent only when a network is available; the
        // commands after it are sent regardless.
        startChunkedSyncCommand(context, forceSync, syncSource, 1);








        startSyncCommand(context, forceSync, syncSource);
        startForceSyncCommand(context, forceSync, syncSource);
        EngagementSyncManager.getInstance().start(context);
        IdleCommand.start(context);
    }

    /**
     * Sends five commands to CommandService in this order, all tagged SyncSecondaryCollections.
     * The chunk command starts at chunk 1.
     */
    public static void runSyncTasks(Context context) {
        startSecondaryCollectionsCommand(context);
        startSyncSensorsCommand(context);
        startChunkCommand(context, 1);
        startSendLogServiceCommand(context);
        startCommand61(context);
    }

    // Only checked below Lollipop; on newer versions this always reports no pending data.
    private static boolean hasPendingData(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Preferences prefs = Preferences.getInstance(context);
            // Without an access token, no table counts as pending.
            if (prefs.getAccessToken() != null) {
                List<JsonRowConverter> tableHandlers = getTableHandlers();
                for (JsonRowConverter handler : tableHandlers) {
                    if (handler.isSyncable(context)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Lollipop and newer use JobScheduler; older versions use an RTC alarm. delay is in
     * milliseconds from now.
     */
    public static void scheduleSingleDataSync(Context context, long delay, Consts.SyncSource syncSource) {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scheduleSyncJob(context, delay, syncSource);
        } else {
            scheduleSyncAlarm(context, delay, syncSource);
        }
    }

    private static void scheduleSyncAlarm(Context context, long delay, Consts.SyncSource syncSource) {
        // This is a wall-clock trigger time. RTC alarms do not wake a sleeping device.
        final long firstStartupTime = System.currentTimeMillis() + delay;
        final Intent intent = new Intent("com.lorvivel.android.ACTION_DATA_SYNC_REQUIRED");
        // The source is sent as its enum ordinal, so reordering Consts.SyncSource changes how
        // alarms that are already pending are read.
        intent.putExtra("com.lorvivel.android.sync.EXTRA_SYNC_SOURCE", syncSource.ordinal());
        Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.SYNC,
                "DataCollectionUtils", "scheduleSingleDataSyncAlarm()", "from " + syncSource);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The request code is the trigger time in whole seconds; for example, 90500 ms gives 90.
        // Two alarms in the same second with an equal intent share one PendingIntent.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) (firstStartupTime / 1000L), intent,
                PendingIntent.FLAG_ONE_SHOT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, set() may be batched, so setExact keeps the requested time.
            alarmManager.setExact(AlarmManager.RTC, firstStartupTime, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC, firstStartupTime, pendingIntent);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static void scheduleSyncJob(Context context, long delay, Consts.SyncSource syncSource) {
        PersistableBundle bundle = new PersistableBundle();
        // The job extras carry the enum name, while the alarm path carries the ordinal.
        bundle.putString("syncSource", syncSource.name());
        Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.SYNC,
                "DataCollectionUtils", "scheduleSingleDataSyncJob()", "from " + syncSource.name());

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job id is fixed. Cancelling first leaves only the latest request, with its delay and
        // source.
        jobScheduler.cancel(46);

        JobInfo.Builder builder = new JobInfo.Builder(46,
                new ComponentName(context, DataSyncJobService.class));
        // The job has no network condition.
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
        builder.setMinimumLatency(delay);
        // The job runs between delay and delay plus 20 s. For example, a delay of 60000 ms gives a
        // window of 60 to 80 seconds.
        builder.setOverrideDeadline(20000L + delay);
        builder.setExtras(bundle);
        jobScheduler.schedule(builder.build());
    }

    private static void startSyncCommand(Context context, boolean forceSync, Consts.SyncSource syncSource) {
        Intent intent = new Intent(context, CommandService.class);
        intent.putExtra("com.lorvivel.android.EXTRA_FORCE_SYNC", forceSync);
        intent.putExtra("com.lorvivel.android.sync.EXTRA_SYNC_SOURCE", syncSource.ordinal());
        intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 7);
        context.startService(intent);
    }

    private static void startForceSyncCommand(Context context, boolean forceSync, Consts.SyncSource syncSource) {
        Intent intent = new Intent(context, CommandService.class);
        intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 24);
        intent.putExtra("com.lorvivel.android.EXTRA_FORCE_SYNC", forceSync);
        intent.putExtra("com.lorvivel.android.sync.EXTRA_SYNC_SOURCE", syncSource.ordinal());
        context.startService(intent);
    }

    public static void startChunkedSyncCommand(Context context, boolean forceSync, Consts.SyncSource syncSource, int chunkNumber) {


        if (DeviceUtils.isNetworkAvailable(context)) {
            Intent intent = new Intent(context, CommandService.class);
            intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 8);
            intent.putExtra("com.lorvivel.android.sync.EXTRA_SYNC_SOURCE", syncSource.ordinal());
            intent.putExtra("com.lorvivel.android.EXTRA_FORCE_SYNC", forceSync);
            // The chunk extra key here differs from the "chunk_number" key that startChunkCommand
            // uses.
            intent.putExtra("com.lorvivel.android.EXTRA_CHUNK_NUMBER", chunkNumber);
            context.startService(intent);
        }
    }

    private static void startSecondaryCollectionsCommand(Context context) {
        Intent intent = new Intent(context, CommandService.class);
        intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 55);
        intent.putExtra("com.lorvivel.android.sync.EXTRA_SYNC_SOURCE", Consts.SyncSource.SyncSecondaryCollections.ordinal());
        context.startService(intent);
    }

    private static void startSyncSensorsCommand(Context context) {
        Intent intent = new Intent(context, CommandService.class);
        intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 60);
        intent.putExtra("com.lorvivel.android.sync.EXTRA_SYNC_SOURCE", Consts.SyncSource.SyncSecondaryCollections.ordinal());
        context.startService(intent);
    }

    public static void startChunkCommand(Context context, int chunkNumber) {
        Intent intent = new Intent(context, CommandService.class);
        intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 47);
        intent.putExtra("com.lorvivel.android.EXTRA_FORCE_SYNC", false);
        intent.putExtra("com.lorvivel.android.sync.EXTRA_SYNC_SOURCE", Consts.SyncSource.SyncSecondaryCollections.ordinal());
        intent.putExtra("chunk_number", chunkNumber);
        context.startService(intent);
    }

    private static void startSendLogServiceCommand(Context context) {
        Intent intent = new Intent(context, CommandService.class);
        intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 62);
        intent.putExtra("com.lorvivel.android.sync.EXTRA_SYNC_SOURCE", Consts.SyncSource.SyncSecondaryCollections.ordinal());
        context.startService(intent);
    }

    private static void startCommand61(Context context) {
        Intent intent = new Intent(context, CommandService.class);
        intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 61);
        intent.putExtra("com.lorvivel.android.sync.EXTRA_SYNC_SOURCE", Consts.SyncSource.SyncSecondaryCollections.ordinal());
        context.startService(intent);
    }


    /**
     * Returns true once at least syncIntervals ms have passed since the stored time. If the clock
     * moves back, the difference is negative and the sync is not due.
     */
    public static boolean isSyncDue(Context context, String syncKey, long syncIntervals) {
        Preferences preferences = Preferences.getInstance(context);
        long lastSync = preferences.getLong(syncKey);
        long timeDiff = System.currentTimeMillis() - lastSync;
        return timeDiff >= syncIntervals;
    }

}
