/*
 * Base started service that moves each start request off the main thread. onStartCommand wraps the
 * intent in a Message and posts it to a handler on a private background HandlerThread, and that
 * handler calls handleIntent, an empty hook that subclasses override. Requests are handled one at
 * a time, in arrival order. On API 21 and up it also keeps job parameters taken from the intent
 * extras, so a subclass can end the job through cancelJob. onDestroy finishes any job still held,
 * without rescheduling, then quits the looper.
 */
package com.lorvivel.android.service;

import android.app.Service;
import android.app.job.JobParameters;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.Nullable;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.command.CoreManager;

public class BaseService extends Service {

    private Looper looper;
    protected ServiceHandler handler;
    protected Logger logger;

    /**
     * Null when no job is held; set from the job_parameters extra and cleared by cancelJob.
     */
    JobParameters jobParameters = null;
    boolean useJobScheduler = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;


    @Override
    public void onCreate() {
        super.onCreate();
        logger = Logger.getInstance(getApplicationContext());
        logger.write(Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.DEFAULT, this.getClass().getSimpleName(), "onCreate()", null);
        // The thread must be started before getLooper, and the handler is built only from that
        // looper.
        HandlerThread thread = new HandlerThread("BaseService", Process.THREAD_PRIORITY_BACKGROUND);

        thread.start();
        looper = thread.getLooper();
        handler = new ServiceHandler(looper);
    }

    @Override
    public void onDestroy() {
        logger.write(Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.DEFAULT, this.getClass().getSimpleName(), "onDestroy()", null);
        if (jobParameters != null)
            cancelJob(false);
        // Quitting ends the worker thread, and messages still in the queue are dropped
        // unprocessed.
        looper.quit();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        logger.write(Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.DEFAULT, this.getClass().getSimpleName(), "onStartCommand()", "intent = " + intent);
        // Each start overwrites the stored parameters, so only the latest job's parameters are
        // kept.
        if (useJobScheduler && intent != null)
            jobParameters = intent.getParcelableExtra("job_parameters");

        Message message = handler.obtainMessage();
        // The handler reads only obj; the intent can be null when the system restarts a sticky
        // service.
        message.arg1 = startId;
        message.obj = intent;
        handler.sendMessage(message);
        return START_STICKY;
    }

    protected void handleIntent(Intent intent) {

    }

    /**
     * Passes the stored parameters and the reschedule flag to the job helper, then clears them so
     * onDestroy does not finish the same job again.
     */
    protected void cancelJob(boolean reschedule) {
        CoreManager.getInstance().getJobHelper().finishJob(jobParameters, reschedule);
        jobParameters = null;
    }


    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            handleIntent((Intent) msg.obj);
        }
    }
}
