/*
 * Job that triggers a server data sync. The sync source comes from the job's syncSource extra,
 * with the DataSyncJobService source name as the default. Job id 45 syncs only when the last sync
 * is old enough, and any other id always asks for a sync. The work is handed to DataSyncUtils, and
 * the job reports itself finished on return.
 */
package com.lorvivel.android.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.text.TextUtils;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.DataSyncUtils;
import com.lorvivel.android.utils.Logger;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DataSyncJobService extends JobService {

    /**
     * Holds only the latest log message, rewritten on each start or stop.
     */
    private String lastSyncInfo;

    @Override
    public boolean onStartJob(JobParameters params) {
        int id = params.getJobId();
        String syncSource = getSyncSource(params);
        // The periodic data sync job (id 45) only syncs when the last sync is older than 15 minutes
        boolean shouldSync = (id == 45) ?
                DataSyncUtils.isSyncDue(this, "KEY_LAST_SYNC_DATA", 900000L)
                : true;
        lastSyncInfo = String.format("JobId: %d source: %s shouldSync: %s", id, syncSource, shouldSync);
        Logger.log(this, Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.SYNC, this.getClass().getSimpleName(), "onStartJob()", lastSyncInfo);
        // valueOf throws IllegalArgumentException for a name not in Consts.SyncSource, so senders
        // must use exact enum names.
        Consts.SyncSource source = Consts.SyncSource.valueOf(syncSource);
        DataSyncUtils.syncWithServerIfNecessary(getApplicationContext(), shouldSync, false, source);
        // False marks the job done when this returns, whatever the sync call started.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        String syncSource = getSyncSource(params);
        lastSyncInfo = String.format("JobId: %d source: %s ", params.getJobId(), syncSource);
        Logger.log(this, Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.SYNC, this.getClass().getSimpleName(), "onStopJob()", lastSyncInfo);
        return false;
    }

    private String getSyncSource(JobParameters params) {
        String source = null;
        // The extra is read only from a non-empty bundle. A missing or empty value then falls back
        // to the default source name, so the result is never null.
        if (!params.getExtras().isEmpty()) {
            source = params.getExtras().getString("syncSource");
        }
        source = TextUtils.isEmpty(source) ? Consts.SyncSource.DataSyncJobService.name() : source;
        return source;
    }
}
