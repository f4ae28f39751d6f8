/*
 * Uploads locally collected events in one POST to the input API's "api/channels", then deletes
 * what was sent. Those events are access-point entries, idle periods, geofence events, activity
 * minutes, geolocations and step counts. executeOnline throttles only the first chunk through the
 * last-sync timestamp in Preferences, puts each table's batch into one "channel" object under its
 * own key, and sends nothing when every batch is empty. On success, handleSuccess removes the sent
 * rows by time range and starts the next chunk when any list came back with 500 items. On failure,
 * the error time is stored and the throttle timestamp is reset.
 */
package com.lorvivel.command;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.AccessPointDao;
import com.lorvivel.android.database.DataSyncUtils;
import com.lorvivel.android.database.DeviceEventTableHandler;
import com.lorvivel.android.database.DeviceIdleTableHandler;
import com.lorvivel.android.database.GeofenceTable;
import com.lorvivel.android.database.LocationsLoggingTableHandler;
import com.lorvivel.android.database.StepCountStore;
import com.lorvivel.android.object.EventBatch;
import com.lorvivel.android.utils.ActivityUtils;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.android.utils.Logger.Category;
import com.lorvivel.android.utils.Logger.Level;
import com.lorvivel.android.utils.Logger.Type;
import com.lorvivel.android.utils.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Command that is responsible for attempting to sync Events as channels
 */
public class SyncChannelsCommand extends ServiceCommand
{

	/**
	 * Carried through only: persisted by fillJson and handed on to the next chunk in
	 * handleSuccess.
	 */
	private boolean forceSync;
    /**
     * The preference key under which the timestamp of the last failed SyncChannelsCommand
     * request is stored.
     */
    private final String lastSyncErrorKey = "LAST_ACTIVITY_AND_LOCATIONS_SYNC_ERROR_TIMESTAMP";

	public SyncChannelsCommand(Context context, Intent intent) {
        super(context, intent);
        this.forceSync = intent.getBooleanExtra("com.lorvivel.android.EXTRA_FORCE_SYNC", false);
        this.syncSource = DeviceUtils.getSyncSource(intent);
        // Defaults to 1, so a fresh start is treated as the first chunk and is subject to the
        // throttle.
        this.chunkNumber = intent.getIntExtra("com.lorvivel.android.EXTRA_CHUNK_NUMBER", 1);
	}

	public SyncChannelsCommand(Context context, JSONObject json) {
		super(context, json);
        this.forceSync = json.optBoolean("forceSync", false);
		// A command restored from JSON always reports RetryAfterNetworkConnection, and chunkNumber
		// is not restored here, so it keeps whatever value the superclass gives it.
		this.syncSource = Consts.SyncSource.RetryAfterNetworkConnection;
	}

	@Override
	protected void fillJson(JSONObject json) throws JSONException {
		json.put("forceSync", forceSync);
	}

	@Override
	public boolean isRepeatable() {
		return false;
	}

	@Override
	public boolean requiresNetwork() {
		return true;
	}

    @Override
    public void onStart() {

    }

    @Override
    public boolean needsLocation() {
        return false;
    }

	@Override
	public void executeOnline()
	{
		String url = ApiConfig.inputApiBaseUrl+"api/channels";
		logger.log(Level.DEBUG, Category.COMMAND, Type.SYNC, "SyncChannelsCommand", "executeOnline()", this.syncSource.name() + "");

        long now = System.currentTimeMillis();
        // Example: if the last sync was stamped 30 s ago, nowMinusValid is 30000 ms, and chunk 1
        // is deferred whenever that is below MIN_CHANNELS_SYNC_INTERVAL.
        long nowMinusValid = now - Preferences.getInstance(context).getLastChannelsSyncTimestamp();

        // Only the first chunk is throttled; follow-up chunks started from handleSuccess must
        // pass straight through or a backlog would stall.
        if ((this.chunkNumber == 1)&& (nowMinusValid < Consts.MIN_CHANNELS_SYNC_INTERVAL))	{
            addToPendingCommands("SyncChannelsCommand - Not sending channels : it was sent in the last 2 minutes");
            return;
        }

        // Stamped before the request is built, so another first chunk arriving while this one is
        // in flight is throttled as well; the error listener puts the stamp back to 0.
        Preferences.getInstance(context).setLastChannelsSyncTimestamp(now);

		try
		{
			JSONObject json = new JSONObject();
			final JSONObject itemsObj = new JSONObject();

			// Every source is read with the same syncSource; a null batch or an empty array simply
			// leaves its key out of itemsObj.
			final EventBatch routerEventBatch = AccessPointDao.getInstance().getUnsyncedBatch(getContext(), this.syncSource);
			if (routerEventBatch != null && routerEventBatch.events != null && routerEventBatch.events.length() > 0)
			{
				itemsObj.put("routers", routerEventBatch.events);
			}

            // Idle events
            JSONArray idleEventsArray = DeviceIdleTableHandler.getInstance().getUnsyncedAsJson(getContext(),this.syncSource);
            if (idleEventsArray != null && idleEventsArray.length() > 0) {
                itemsObj.put("idles", idleEventsArray);
            }

            // Geofencing events
            JSONArray geofencingEventsArray = GeofenceTable.getInstance().getAllAsJson(getContext(), this.syncSource);
            if (geofencingEventsArray != null && geofencingEventsArray.length()>0) {
                itemsObj.put("geofencing", geofencingEventsArray);
            }

            // Activity events
            final ArrayList<ActivityItem> activitiesList = DeviceEventTableHandler.getInstance().getUnsyncedActivities(context);
            final JSONArray actItems = ActivityUtils.toJsonArray(activitiesList, this.syncSource);

            // Location events
            final EventBatch locationEventsList = LocationsLoggingTableHandler.getInstance().getUnsyncedBatch(getContext(), this.syncSource);
            final JSONArray locationItems = (locationEventsList == null) ? null : locationEventsList.events;

            // Step events
            final EventBatch stepEventsList = StepCountStore.getInstance().getUnsyncedBatch(getContext(), this.syncSource);
            final JSONArray stepItems = (stepEventsList == null) ? null : stepEventsList.events;

			if (actItems != null && actItems.length() > 0) {
				itemsObj.put("minutes", actItems);
			}

			if (locationItems != null && locationItems.length() > 0) {
                itemsObj.put("geolocations", locationItems);
            }

            if (stepItems != null && stepItems.length() > 0) {
                itemsObj.put("steps", stepItems);
            }

			// When no key was set the method returns before any request, so nothing is deleted and
			// no further chunk is started.
			if (itemsObj != null && itemsObj.length() == 0) {
				logger.log(Level.WARNING, Category.COMMAND, Type.SYNC, "SyncChannelsCommand", "executeOnline()", "No Data to Sync");
				return;
			}

			logger.log(Level.DEBUG, Category.COMMAND, Type.SYNC, "SyncChannelsCommand", "executeOnline()",
                    "creating request: " + itemsObj.toString());

			// Body shape: {"channel": {"routers": [...], "minutes": [...], ...}}, with only the
			// non-empty keys present.
			json.put("channel", itemsObj);

			JsonRequest req = new JsonRequest(this.settings, Request.Method.POST, url, json, this.retryCount,
					new Response.Listener<JSONObject>()
					{

						@Override
						public void onResponse(JSONObject response)
						{
							logger.log(Level.INFO, Category.COMMAND, Type.CALLBACK, "SyncChannelsCommand", "executeOnline()", "SUCCESS");
							handleSuccess(routerEventBatch, activitiesList, locationItems, stepItems, geofencingEventsArray);
						}
					}, new Response.ErrorListener()
					{

						@Override
						public void onErrorResponse(VolleyError error)
						{
							handleRequestFailure(url, 1);
							logger.log(Level.ERROR, Category.COMMAND, Type.CALLBACK, "SyncChannelsCommand", "executeOnline()", "FAILED: " + error);
                            // Records when the failure happened; handleSuccess resets this key to
                            // zero.
                            settings.getEditor().putLong(
                                    lastSyncErrorKey, System.currentTimeMillis())
                                    .commit();
                            // Storing 0 makes now minus the stored value larger than any interval,
                            // so the next first chunk after a failure is not throttled.
                            Preferences.getInstance(context).setLastChannelsSyncTimestamp(0L);
						}
					});
            req.setSyncSource(this.syncSource.name());
            req.setChunkNumber(this.chunkNumber);
			req.setShouldCache(false);
            req.setRequiresAuth(true);
			req.setDataFormatVersion("1");

			// The request completes asynchronously; an exception thrown while collecting or
			// building is only logged, and no failure handling runs for it.
			this.requestQueue.getQueue().add(req);
		}
		catch (Exception e)
		{
			this.logger.log(Level.ERROR, Category.COMMAND, "SyncChannelsCommand", "executeOnline()", e);
		}

	}

	/**
	 * Receives the same collections that were sent, so the deletions below cover only the ranges
	 * of the uploaded rows.
	 */
	private void handleSuccess(EventBatch routerEventBatch,
                                ArrayList<ActivityItem> activitiesList,
                                JSONArray locationEventsList,
                                JSONArray stepEventsList,
                                JSONArray geofencingEventsArray) {
        // If the network is gone by callback time, the method returns before deleting anything or
        // starting another chunk.
        if (!DeviceUtils.isNetworkAvailable(context)) {
            return;
        }
        if (routerEventBatch != null) {
            // Router rows are removed using the sent batch's own startTime and endTime bounds.
            AccessPointDao.getInstance().deleteInRange(context, routerEventBatch.startTime, routerEventBatch.endTime);
        }

        DeviceIdleTableHandler.getInstance().count(getContext());
        context.sendBroadcast(new Intent(
                "com.lorvivel.android.ACTION_NETWORK_IS_ACTIVE"));

        // A full chunk of 500 items means more data is probably waiting to be synced
        boolean hasMoreUnsyncedData = false;
        if (activitiesList != null && !activitiesList.isEmpty()) {

            if (activitiesList.size() == 500) {
                hasMoreUnsyncedData = true;
            }
            // Deletion happens after the size check; the list itself is not changed by it.
            deleteActivitiesInRange(activitiesList);
        }

        if (locationEventsList != null && locationEventsList.length() != 0) {
            if (locationEventsList.length() == 500) {
                hasMoreUnsyncedData = true;
            }
            try {
                // Location timestamps are in seconds, so they are multiplied by 1000; one second
                // is subtracted from the first and added to the last. Example: first 1700 and last
                // 1760 give the range 1699000 to 1761000 ms.
                long start = (locationEventsList
                        .getJSONObject(0).getLong("timestamp") * 1000l) - 1000;
                long end = (locationEventsList.getJSONObject(
                        locationEventsList.length() - 1).getLong("timestamp") * 1000l) + 1000;
                LocationsLoggingTableHandler.getInstance().deleteInRange(getContext(), start, end);
                // Compaction runs after the delete, on the table with the sent rows already gone.
                LocationsLoggingTableHandler.getInstance().compact(getContext());
            } catch (JSONException e) {
                e.printStackTrace();
                logger.log(Level.ERROR, com.lorvivel.android.utils.Logger.Category.COMMAND,
                        "SyncChannelsCommand",
                        "handleSuccess()", e);
            }
        }

        if (stepEventsList != null && stepEventsList.length() != 0) {
            if (stepEventsList.length() == 500) {
                hasMoreUnsyncedData = true;
            }
            try {
                // Steps use the same seconds-to-milliseconds widening as locations, but no
                // compaction follows.
                long start = (stepEventsList
                        .getJSONObject(0).getLong("timestamp") * 1000l) - 1000;
                long end = (stepEventsList.getJSONObject(
                        stepEventsList.length() - 1).getLong("timestamp") * 1000l) + 1000;
                StepCountStore.getInstance().deleteInRange(context, start, end);
            } catch (JSONException e) {
                e.printStackTrace();
                logger.log(Level.ERROR, com.lorvivel.android.utils.Logger.Category.COMMAND,
                        "SyncChannelsCommand",
                        "handleSuccess()", e);
            }
        }

		// Runs even when a location or step range could not be read, because those JSONExceptions
		// are caught above.
		this.settings.getEditor()
				// RESET THE ERROR CODE
				.putLong(this.lastSyncErrorKey, 0).commit();


		// Delete older than two days events
		final long twoDaysAgo = System.currentTimeMillis() - 172800000L;
		DeviceEventTableHandler.getInstance().deleteOlderThan(getContext(), twoDaysAgo);
        // Gets the geofence array exactly as it was sent, which may be null when the table
        // returned nothing.
        GeofenceTable.getInstance().deleteFences(getContext(), geofencingEventsArray);
		final String hasMoreUnsyncedDataMsg = String.format(
				"hasMoreUnsyncedData: %s call to syncChannels", hasMoreUnsyncedData);
		logger.log(Level.DEBUG, Category.COMMAND, Type.SYNC, "SyncChannelsCommand",
				"handleSuccess()", hasMoreUnsyncedDataMsg);

		if (hasMoreUnsyncedData) {
            // Any chunkNumber above 1 skips the throttle, so the follow-up runs right away; it
            // always uses the SyncCollectedLocationsAndActivities source instead of this command's
            // source.
            chunkNumber++;
            DataSyncUtils.startChunkedSyncCommand(context, this.forceSync,
                    Consts.SyncSource.SyncCollectedLocationsAndActivities, chunkNumber);
		}
    }
	/**
	 * Deletes the stored activities in the time range of the given items.
	 */
	protected int deleteActivitiesInRange(ArrayList<ActivityItem> toSend) {
		long startTime;
		long endTime;
		// The range runs from the smallest to the largest startTime; both bounds start at the
		// first item, so the list must be non-empty, which handleSuccess checks. Example: start
		// times 300, 100, 200 give the range 100 to 300.
		startTime = toSend.get(0).startTime;
		endTime = toSend.get(0).startTime;
		for (ActivityItem ai : toSend) {
			if (ai.startTime > endTime) {
				endTime = ai.startTime;
			}
			if (ai.startTime < startTime) {
				startTime = ai.startTime;
			}
		}
		// Returns the count from deleteInRange; handleSuccess does not use it.
		return DeviceEventTableHandler.getInstance().deleteInRange(getContext(),
				startTime, endTime);
	}

}
