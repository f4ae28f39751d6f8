/*
 * Job that ends custom step detection. It broadcasts the stop action, which StepDetectionService
 * handles by returning to the platform sensor, and then cancels task 555 through CoreManager.
 */
package com.lorvivel.android.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.command.CoreManager;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class StopCustomStepDetectorServiceWithWakeLock extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.DEFAULT, getClass().getSimpleName(), "onStartJob()", null);
        sendBroadcast(new Intent("com.steps.ACTION_STOP_STEP_CUSTOM_START_ANDROID"));
        CoreManager.getInstance().cancelTask(this, 555, null);
        // false: all the work finished inside this call, so the job is done.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.DEFAULT, getClass().getSimpleName(), "onStopJob()", null);
        // false: the job is not rescheduled if it is stopped early.
        return false;
    }
}
