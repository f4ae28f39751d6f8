/*
 * Periodic job that starts three pieces of background work in order. It logs device states at most
 * every 50 minutes, runs the database sync tasks on every run, and updates nodes at most every 230
 * minutes. Each throttled step is gated by DataSyncUtils.isSyncDue under its own preference key.
 * The real work runs in the services being started, so the job itself finishes at once.
 */
package com.lorvivel.android.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.lorvivel.android.database.DataSyncUtils;
import com.lorvivel.android.utils.Logger;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class SyncJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        logDeviceStates();
        runDatabaseTasks();
        syncNodes();

        return false; // Answers the question: "Is there still work going on?"
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false; // Answers the question: "Should this job be retried?"
    }

    private void runDatabaseTasks() {
        DataSyncUtils.runSyncTasks(getApplicationContext());
    }

    private void syncNodes() {
        // we don't want to sync nodes too often
        boolean shouldBeSynced = DataSyncUtils.isSyncDue(getApplicationContext(), "KEY_LAST_NODES_SYNC", 1000L * 60 * 230);   // 3:50
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.SYNC, getClass().getSimpleName(), "syncNodes()", "should sync? " + shouldBeSynced);
        if (shouldBeSynced) {
            // Node updates go through UpdateNodesInBackgroundIntentService, which passes them on
            // to CommandService.
            startService(new Intent(this, UpdateNodesInBackgroundIntentService.class));
        }
    }

    private void logDeviceStates() {
        // A 50-minute interval under KEY_LOG_DEVICE_STATE, kept apart from the node-sync key.
        boolean shouldBeLogged = DataSyncUtils.isSyncDue(getApplicationContext(), "KEY_LOG_DEVICE_STATE", 1000L * 60 * 50);
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.SYNC, getClass().getSimpleName(), "logDeviceStates()", "should log? " + shouldBeLogged);
        if (shouldBeLogged) {
            Intent intent = new Intent(this, DeviceStateMonitorService.class);
            intent.setAction("com.lorvivel.LOG_ALL_DEVICE_STATES");
            startService(intent);
        }
    }
}
