package com.lorvivel.android.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.lorvivel.android.utils.Logger;

/**
 * Job 1002 (every 5 hours): runs command 56 (GeneralCommands) in CommandService.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class GeneralTasksJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.DEFAULT, getClass().getSimpleName(), "onStartJob()", "JobId: " + params.getJobId());
        GeneralTasksIntentService.startGeneralCommands(this);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
