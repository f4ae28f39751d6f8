package com.lorvivel.android.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.DataSyncUtils;
import com.lorvivel.android.utils.Logger;

import java.util.Calendar;

/**
 * Job 281 (about every 20 minutes, from StartNightSyncJobService): syncs during the night, from
 * 22:00 to 06:00, and cancels itself once the night is over.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NightSyncDataJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        boolean night = hour >= 22 || hour < 6;
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.SYNC, getClass().getSimpleName(), "onStartJob()", "night: " + night);
        if (night) {
            DataSyncUtils.syncWithServerIfNecessary(getApplicationContext(), true, false, Consts.SyncSource.NightSyncJob);
        } else {
            JobServiceManager.cancelJob(getApplicationContext(), params.getJobId());
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
