package com.lorvivel.command;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.lorvivel.android.utils.Logger;

/**
 * Runs each task on its own new HandlerThread; the thread quits once the posted task has run.
 */
public class BackgroundRunner {

    private static BackgroundRunner instance = null;

    /**
     * Not synchronized, so concurrent first calls may create two instances; they hold no state.
     */
    public static BackgroundRunner getInstance() {
        if (instance == null) {
            instance = new BackgroundRunner();
        }

        return instance;
    }

    public void runInBackground(Context context, String threadName, Runnable runnable) {

        try {

            // Run the runnable on a new background thread.
            HandlerThread backgroundThread = new HandlerThread(threadName);
            backgroundThread.start();

            Looper looper = backgroundThread.getLooper();

            Handler backgroundHandler = new Handler(looper);
            backgroundHandler.post(runnable);
            backgroundThread.quitSafely();

        } catch (Exception e) {

            e.printStackTrace();

            if (context != null) {

                Logger.log(context, Logger.Level.ERROR, Logger.Category.SERVICE, getClass().getSimpleName(), "onStartCommand()", e);
            }
        }
    }
}
