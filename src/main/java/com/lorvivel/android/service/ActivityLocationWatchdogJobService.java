/*
 * Job-scheduler counterpart of the intent-service watchdog. When the job fires, it logs and asks
 * the activity and location registration commands to restart their updates if necessary, using
 * CommandService. These calls are made directly in onStartJob, which the platform invokes on the
 * main thread.
 */
package com.lorvivel.android.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.command.ActivityRegistrationCommand;
import com.lorvivel.command.LocationRegistrationCommand;

public class ActivityLocationWatchdogJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.AR, this.getClass().getSimpleName(), "onStartJob()", null);
        ActivityRegistrationCommand.restartActivityIfNecessary(this, CommandService.class);
        LocationRegistrationCommand.restartLocationIfNecessary(this, CommandService.class);
        // False tells the scheduler the job is done once this returns, so no jobFinished call
        // follows.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.AR, this.getClass().getSimpleName(), "onStopJob()", null);
        // False means the job is not rescheduled if the system stops it early.
        return false;
    }
}
