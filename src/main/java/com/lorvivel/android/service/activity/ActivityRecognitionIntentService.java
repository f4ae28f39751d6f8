/*
 * Collects detected activities into a list kept in shared preferences and stores them once a
 * minute timer ends. An ordinary intent carries a recognition result. After the login and validity
 * checks, the service updates the last-active times, records the activity with WakeupRecorder,
 * forwards it as JSON to ActivityRecognitionTimerService and appends it to the stored list. When
 * the timer service later sends ACTIVITY_TIMER_DONE, the list is reloaded and its latest item is
 * picked. The whole list is then filtered, written to the device event table, passed to Tracker
 * and cleared. Fields are reloaded from preferences on each intent, so the list outlives any
 * single service instance.
 */
package com.lorvivel.android.service.activity;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lorvivel.android.database.DeviceEventTableHandler;
import com.lorvivel.android.object.wakeup.WakeupRecorder;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.android.utils.Tracker;
import com.lorvivel.gms.ActivityRecognitionHelper;
import com.lorvivel.command.ActivityItem;
import com.lorvivel.command.Preferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityRecognitionIntentService extends IntentService
{
	/**
	 * Preference key for one timestamp, which is read into lastMinuteTimestamp and written back
	 * after each handled activity.
	 */
	private final String minuteKey = "KEY_CURRENT_MINUTE_TIMESTAMP";
	/**
	 * Preference key under which the pending activity list is stored as a JSON array string.
	 */
	private final String legacyMinuteKey = "KET_CURRENT_MINUTE_TIMESTAMP";
	/**
	 * Assigned in onCreate, so it can be used only after the service has been created.
	 */
	private Logger logger;

	private long lastMinuteTimestamp;
	private ArrayList<ActivityItem> activityList;

	public ActivityRecognitionIntentService()
	{
		super(ActivityRecognitionIntentService.class.getSimpleName());
		lastMinuteTimestamp = System.currentTimeMillis();
		activityList = new ArrayList<>();
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		logger = Logger.getInstance(getApplicationContext());
	}

	/**
	 * commit() writes synchronously, so the value is stored before a later intent reads it.
	 */
	public static void setLastNotStillTime(Context context, long time)
	{
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit().putLong("com.lorvivel.android.KEY_LAST_TIME_NOT_STILL_ACTIVITY_WAS_DETECTED", time).commit();
	}

	/**
	 * Returns the current time if nothing has been stored yet, so before any non-still activity is
	 * seen the result equals now.
	 */
	public static long getLastNotStillTime(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getLong("com.lorvivel.android.KEY_LAST_TIME_NOT_STILL_ACTIVITY_WAS_DETECTED", System.currentTimeMillis());
	}

	/**
	 * Handles activity recognition results and the end of the minute timer
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		final Context context = getApplicationContext();

		if (!NetworkUtils.isAuthenticated(getApplicationContext()))
		{
			logger.log(Logger.Level.WARNING, Logger.Category.SERVICE, Logger.Type.AR, getClass().getSimpleName(), "onHandleIntent()", "User logged out");
			return;
		}

		if (intent == null)
		{
			logger.log(Logger.Level.WARNING, Logger.Category.SERVICE, Logger.Type.AR, getClass().getSimpleName(), "onHandleIntent()", "Received nullable intent (Activity Recognition)");

			return;
		}

		// The timer-done intent carries no recognition data, so it is handled before any
		// extraction is attempted.
		boolean activityDone = intent.getBooleanExtra("ACTIVITY_TIMER_DONE", false);
		if (activityDone)
		{
			logger.log(Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.AR, getClass().getSimpleName(), "onHandleIntent()", "Finished running timer");
			onTimerFinished();
			return;
		}

		// Both values are reloaded from preferences because each intent may reach a new service
		// instance. An absent or unparsable stored list comes back empty.
		activityList = loadActivityList();
		lastMinuteTimestamp = Preferences.getInstance(this).getPreferences().getLong(minuteKey, System.currentTimeMillis());

		ActivityRecognitionHelper recognitionHelper = new ActivityRecognitionHelper(getApplicationContext(), null);
		ActivityItem activityItem = recognitionHelper.extractActivity(intent);
		if (activityItem == null)
		{
			logger.log(Logger.Level.WARNING, Logger.Category.SERVICE, Logger.Type.AR, getClass().getSimpleName(), "onHandleIntent()", "Can't extract activity from intent");
			return;
		}

		// An item with no name or a zero start time is dropped before any state changes.
		if (TextUtils.isEmpty(activityItem.name) || activityItem.startTime == 0)
		{
			logger.log(Logger.Level.WARNING, Logger.Category.SERVICE, Logger.Type.AR, getClass().getSimpleName(), "onHandleIntent()", "Detected activity isn't valid");
			return;
		}

		// Only activities that the helper does not classify as still move the not-still timestamp
		// forward.
		if (!recognitionHelper.isStill(activityItem.activityType))
		{
			setLastNotStillTime(this, System.currentTimeMillis());
		}

		// getStartTime (in seconds) is scaled back to milliseconds, so any sub-second part is lost.
		Preferences.getInstance(this).setLastActivityTime(activityItem.getStartTime() * 1000L);
		WakeupRecorder.getInstance().recordActivity(getApplicationContext(), activityItem);

		String msg = "AR minute event: " + activityItem.name;
		logger.log(Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.AR, getClass().getSimpleName(), "onHandleIntent()", msg);
		// The timer service uses this payload only to start its minute timer when none is pending.
		// A failure to serialise or start it is printed, and the item is still added to the list
		// below.
		Intent i = new Intent(getApplicationContext(), ActivityRecognitionTimerService.class);
		try
		{
			i.putExtra("ACTIVITY_DATA", activityItem.toJson().toString());
			context.startService(i);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		activityList.add(activityItem);
		saveActivityList(activityList);
		Preferences.getInstance(this).getEditor().putLong(minuteKey, lastMinuteTimestamp).commit();
		return;
	}

	/**
	 * After the flush, the picked item's startTime becomes lastMinuteTimestamp in memory.
	 */
	private void onActivityDetected(ActivityItem activity)
	{
		flushActivities();

		this.lastMinuteTimestamp = activity.startTime;
	}

	/**
	 * The stored value is rewritten from the cleared list even when nothing was flushed.
	 */
	private void flushActivities()
	{
		if (activityList.size() != 0)
		{
			ArrayList<ActivityItem> filteredList = com.lorvivel.android.utils.ActivityUtils.filterActivities(this.activityList);
			persistActivities(filteredList);
			Tracker.getInstance(getApplicationContext()).updateActivityChannelData(filteredList);
		}
		activityList.clear();
		saveActivityList(activityList);
	}

	private void persistActivities(ArrayList<ActivityItem> activityItems)
	{
		for (ActivityItem item : activityItems)
		{
			DeviceEventTableHandler.getInstance().saveActivity(this, item);
		}
	}

	/**
	 * A serialisation error is printed before anything is written, so the previously stored string
	 * stays in place.
	 */
	private void saveActivityList(ArrayList<ActivityItem> activityList)
	{
		try
		{
			Preferences.getInstance(this).getEditor().putString(legacyMinuteKey, com.lorvivel.android.utils.ActivityUtils.toJsonArray(activityList, null).toString()).commit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A missing key or malformed JSON yields a new empty list, never null.
	 */
	private ArrayList<ActivityItem> loadActivityList()
	{
		String activityListJson = Preferences.getInstance(this).getPreferences().getString(legacyMinuteKey, null);

		if (activityListJson == null)
		{
			return new ArrayList<>();
		}
		else
		{
			try
			{
				return com.lorvivel.android.utils.ActivityUtils.fromJsonArray(this, new JSONArray(activityListJson));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				return new ArrayList<>();
			}
		}
	}

	/**
	 * Does nothing when the stored list is empty.
	 */
	public void onTimerFinished()
	{
		activityList = loadActivityList();
		if (activityList != null && !activityList.isEmpty())
		{
			ActivityItem bestMatch = activityList.get(0);
			StringBuilder sb = new StringBuilder("Current list " + activityList.size());
			for (int i = 0; i < activityList.size(); i++)
			{
				ActivityItem item = activityList.get(i);
				sb.append(", " + item.getName() + " : " + item.startTime);
				// The strict greater-than keeps the earliest of items with equal start times; for
				// example, start times 100, 300, 300 pick the item at index 1.
				bestMatch = item.startTime > bestMatch.startTime ? item : bestMatch;
			}
			logger.log(Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.AR, getClass().getSimpleName(), "onActivityTimerFinish()", sb.toString());

			onActivityDetected(bestMatch);
		}
	}
}
