/*
 * Runs the scheduled push-request retry on Lollipop and newer. Each job start sends one request
 * through the shared AuthenticateManager, using the request code stored in the job extras. The job
 * stays active until that request answers. Whether the system runs it again depends on
 * isAuthPending, so retries stop once the round has ended or expired.
 */
package com.lorvivel.android.authentication;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.command.LoginResultListener;
import com.lorvivel.command.RequestQueueManager;

@TargetApi(21)
public class PushRequestJobService extends JobService {

    private AuthenticateManager authManager = AuthenticateManager.getInstance();

    @Override
    public boolean onStartJob(final JobParameters jobParams) {
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.JOB_SERVICE,
                Logger.Type.DEFAULT, getClass().getSimpleName(), "onStartJob()", null);
        // The code comes from the extras that scheduleJobRequest set. If the round is over,
        // sendAuthPushRequest refuses and reports an error, which still finishes the job here.
        String pushRequestCode = (String) jobParams.getExtras().get("REQUEST_CODE");
        authManager.sendAuthPushRequest(getApplicationContext(), pushRequestCode, new LoginResultListener() {
            @Override
            public void onResultSuccess(BaseResponseData baseResponseData, Object sender) {
                    // Rescheduling is decided when the answer arrives. A successful request that
                    // has not yet completed authentication therefore still leads to another
                    // attempt after the system backoff.
                    jobFinished(jobParams, shouldReschedule());
                Logger.log(getApplicationContext(), Logger.Level.INFO, Logger.Category.JOB_SERVICE,
                        Logger.Type.CALLBACK, getClass().getSimpleName(), "sendPushRequest()", "Success");
            }

            @Override
            public void onResultError(String error, Object sender) {
                    jobFinished(jobParams, shouldReschedule());
                Logger.log(getApplicationContext(), Logger.Level.ERROR, Logger.Category.JOB_SERVICE,
                        Logger.Type.CALLBACK, getClass().getSimpleName(), "sendPushRequest()", "Failed: " + error);
            }
        });
        return true; // An async task is executing
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // The tag set in scheduleJobRequest. It cancels the in-flight request when the system
        // stops the job early.
        String requestTag = (String) params.getExtras().get("REQUEST_TAG");
        RequestQueueManager.getInstance(getApplicationContext()).getRequestQueue().cancelAll(requestTag);
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.JOB_SERVICE,
                Logger.Type.DEFAULT, getClass().getSimpleName(), "onStopJob()", "Cancel all push requests");
        // If the round is still pending, the system is asked to run the job again.
        return shouldReschedule();
    }

    private boolean shouldReschedule() {
        return authManager.getInstance().isAuthPending();
    }
}
