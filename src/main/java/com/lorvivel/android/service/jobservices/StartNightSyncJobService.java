package com.lorvivel.android.service.jobservices;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.lorvivel.android.service.JobServiceManager;
import com.lorvivel.android.utils.Logger;

/**
 * Job 280 (around 23:00): starts the periodic night sync and schedules itself for the next night.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class StartNightSyncJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.SYNC, getClass().getSimpleName(), "onStartJob()", null);
        JobServiceManager.scheduleNightSyncData(getApplicationContext());
        JobServiceManager.scheduleStartNightSync(getApplicationContext(), true);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
