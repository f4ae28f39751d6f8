/*
 * Schedules two system jobs through JobScheduler and lets a running JobService report that its job
 * is done. scheduleStartNightSync sets a one-off persisted job at a random moment near 23:00,
 * either today or tomorrow. scheduleNightSyncData sets a persisted periodic job of roughly twenty
 * minutes. Both cancel their fixed job id before scheduling, so a repeated call replaces the job
 * instead of adding a second one. finishJob works only for JobService instances already held in
 * the map under the id from JobParameters, and it drops each entry once that job is finished.
 */
package com.lorvivel.android.service;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.lorvivel.android.service.jobservices.StartNightSyncJobService;
import com.lorvivel.android.utils.Logger;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobServiceManager {
    public  JobServiceManager() {
        jobServices = new HashMap<>();
    }

    /**
     * Maps a job id to the service running that job; finishJob reads and removes entries by id.
     */
    private HashMap<Integer, JobService> jobServices;

    /**
     * Returns false and changes nothing below API 21, when params is null, or when no service is
     * held for that job id. Otherwise it calls jobFinished, where needsSync asks the scheduler to
     * reschedule, forgets the entry and returns true.
     */
    public  boolean finishJob(JobParameters params, boolean needsSync) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        if (params == null) {
            return false;
        }

        int jobId = params.getJobId();
        JobService jobService = jobServices.get(jobId);

        if (jobService == null) {
            return false;
        }

        jobService.jobFinished(params, needsSync);
        jobServices.remove(jobId);

        String msg = String.format("Job: %s JobId: %d", jobService.getClass().getSimpleName(), jobId);
        Logger.log(jobService, Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.DEFAULT, "JobServiceManager", "finishJob()", msg);

        return true;
    }

    /**
     * Schedule the job for starting NightSyncService
     *
     * @param reschedule If true, it will be scheduled on the next day
     */
    public static void scheduleStartNightSync(Context context, boolean reschedule) {
        Calendar calendar = Calendar.getInstance();
        long scheduledFrom = calendar.getTimeInMillis();

        boolean isSchedule23 = Math.random() < 0.5; // Randomly schedule shortly before or shortly after 23:00

        // With reschedule the target date moves one calendar day ahead; without it the target
        // stays on today's date.
        if (reschedule) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        calendar.set(Calendar.HOUR_OF_DAY, isSchedule23 ? 22 : 23); // Random minutes around 23:00
        // Example: with isSchedule23 the minute is 50 to 59, giving 22:50 to 22:59; otherwise it
        // is 0 to 9, giving 23:00 to 23:09. Seconds come from nextInt(59), so they range from 0 to
        // 58, and milliseconds keep their value from the time of the call.
        calendar.set(Calendar.MINUTE, isSchedule23 ? new Random().nextInt(10) + 50 : new Random().nextInt(10));
        calendar.set(Calendar.SECOND, new Random().nextInt(59));

        long timeToSchedule = calendar.getTimeInMillis();
        // Example: called at 14:00 with reschedule true and a draw of 22:55:10, the wait is about
        // 32 h 55 min.
        long timeToWait = timeToSchedule - scheduledFrom;

        JobScheduler jobScheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            int jobId = 280;

            jobScheduler.cancel(jobId);

            JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(context, StartNightSyncJobService.class));
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
            builder.setRequiresDeviceIdle(false);
            builder.setRequiresCharging(false);
            builder.setPersisted(true);
            // Setting the minimum latency and the override deadline to the same value makes the
            // job due at that delay: not earlier, and no later whatever the constraints.
            builder.setMinimumLatency(timeToWait);
            builder.setOverrideDeadline(timeToWait);

            jobScheduler.schedule(builder.build());

            StringBuilder sb = new StringBuilder()
                    .append("reschedule: ").append(reschedule)
                    .append(" scheduled to: ").append(calendar.getTime());
            Logger.log(context, Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.SYNC, "JobServiceManager", "scheduleStartNightSync()" + reschedule, sb.toString());
        }
    }

    public static void scheduleNightSyncData(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {

            int jobId = 281;
            jobScheduler.cancel(jobId);

            JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(context, NightSyncDataJobService.class));
            builder.setPersisted(true);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);

            // Schedule every 20 mins
            long periodInMillis = 20 * 60 * 1000 + 1000 * new Random().nextInt(59) ;
            // The period is 20 minutes plus 0 to 58 whole seconds; a draw of 30, for instance,
            // gives 1,230,000 ms.
            builder.setPeriodic(periodInMillis);

            jobScheduler.schedule(builder.build());
        }
    }

    /**
     * Accepts any job id, including 280 and 281 used by the schedulers above.
     */
    public static void cancelJob(Context context, int jobId) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(jobId);
    }

}
