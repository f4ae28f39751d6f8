/*
 * Turns incoming activity payloads into a one-shot timer that ends at the next full minute and
 * then sends ACTIVITY_TIMER_DONE to ActivityRecognitionIntentService. While a timer is pending,
 * the timerRunning flag makes further payloads add nothing, so at most one signal is pending at a
 * time. The flag is cleared when the timer fires or the service is destroyed.
 */
package com.lorvivel.android.service.activity;

import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lorvivel.android.service.BaseService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.command.ActivityItem;

import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ActivityRecognitionTimerService extends BaseService
{
	private boolean timerRunning = false;
	private ScheduledExecutorService timerExecutor;

	@Nullable
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	private void onActivityReceived(ActivityItem activity)
	{
		if (!timerRunning)
		{
			long nowMillis = System.currentTimeMillis();
			// Example: at 10:15:42.300 the boundary is 10:16:00.000, so the delay is 17,700 ms; a
			// call exactly on a boundary waits a full minute.
			long nextMinuteMillis = nextMinuteBoundary(nowMillis);
			scheduleTimer(nextMinuteMillis - nowMillis);
		}
	}

	/**
	 * Runs on the executor thread, not the main thread.
	 */
	private void onTimerFinished()
	{
		timerRunning = false;
		Intent intentStartService = new Intent(getApplicationContext(), ActivityRecognitionIntentService.class);
		intentStartService.putExtra("ACTIVITY_TIMER_DONE", true);
		startService(intentStartService);
	}

	private long nextMinuteBoundary(long millis)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.MINUTE, 1);
		return calendar.getTimeInMillis();
	}

	private void scheduleTimer(long milliseconds)
	{
		timerRunning = true;
		if (timerExecutor == null)
		{
			// A single-thread scheduled pool, created on first use and reused for later timers
			// until onDestroy.
			timerExecutor = Executors.newScheduledThreadPool(1);
		}
		timerExecutor.schedule(new Runnable()
		{
			@Override
			public void run()
			{
				onTimerFinished();
			}
		}, milliseconds, TimeUnit.MILLISECONDS);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		timerRunning = false;
		if (timerExecutor != null)
		{
			// shutdownNow drops a pending timer, so no timer-done intent is sent after
			// destruction.
			timerExecutor.shutdownNow();
			timerExecutor = null;
		}
	}

	@Override
	protected void handleIntent(Intent intent)
	{
		if (intent != null && intent.hasExtra("ACTIVITY_DATA"))
		{
			String extra = intent.getStringExtra("ACTIVITY_DATA");

			try
			{
				ActivityItem ai = new ActivityItem(getApplicationContext(), new JSONObject(extra));
				onActivityReceived(ai);
			}
			catch (Exception e)
			{
				// A payload that is not valid JSON is logged and starts no timer.
				Logger.log(getApplicationContext(), Logger.Level.WARNING, Logger.Category.SERVICE, getClass().getSimpleName(), "onStartCommand()", e);
			}
		}

	}
}
