/*
 * Uploads unsynced Ratatouille log entries to the logging endpoint in chunks. executeOnline checks
 * the disabled flag and the throttle, which forceSync bypasses, reads unsynced rows, turns them
 * into a JSON items array through buildItemsArray and posts it. On success the sent rows are
 * marked synced by their timestamp range and rows older than 48 hours are deleted. Then either a
 * follow-up chunk command starts or the last sync time is stored. The shared settings syncing flag
 * is set before the request is queued and cleared in both callbacks.
 */
package com.lorvivel.command;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.DataSyncUtils;
import com.lorvivel.android.database.RatatouilleLoggingTable;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.ratatouille.RatatouillePersistence;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncRatatouilleLoggingCommand extends ThrottledCommand {

    /**
     * Written by fillJson under the key "forceSync", so a command rebuilt from JSON keeps it.
     */
    private boolean forceSync; // Defaults to false.

    public SyncRatatouilleLoggingCommand(final Context context, final Intent intent) {
        super(context, intent);
        forceSync = intent.getBooleanExtra("com.lorvivel.android.EXTRA_FORCE_SYNC", false);
        syncSource = DeviceUtils.getSyncSource(intent);
    }

    /**
     * Rebuilds a queued command from the JSON written by fillJson; it restarts at chunk 1 and tags
     * its requests as a retry after network connection.
     */
    public SyncRatatouilleLoggingCommand(final Context context, final JSONObject jsonObject) {
        super(context, jsonObject);
        forceSync = jsonObject.optBoolean("forceSync", false);
        syncSource = Consts.SyncSource.RetryAfterNetworkConnection;
        chunkNumber = 1;
    }

    @Override
    public void executeOnline() {

        // Skip when Ratatouille logging is disabled
        if (Preferences.getInstance(context).isRatatouilleLoggingDisabled()) {
            return;
        }

        // Throttle the logging.
        long lastSync = Preferences.getInstance(context).getLastRatatouilleSync();
        // forceSync skips the throttle check; otherwise canSend from the parent class decides from
        // the stored last sync time.
        final boolean shouldRunCommand = forceSync || canSend(lastSync);

        String debugMessage = String.format("SyncSource: %s, shouldRunCommand: %s", syncSource.name(), shouldRunCommand);
        logger.log(Logger.Level.DEBUG, Logger.Category.COMMAND, Logger.Type.SYNC, "SyncRatatouilleLoggingCommand", "executeOnline()", debugMessage);

        if (!shouldRunCommand) {
            return;
        }

        final String url = ApiConfig.baseUrl + "api/logging/ratatouille";

        try {

            // The success handler treats exactly 200 returned rows as a full chunk, so more
            // unsynced rows may remain after this batch.
            final ArrayList<RatatouilleLoggingTable.LogEntry> entries = RatatouilleLoggingTable.getInstance().getUnsynced(context);

            final JSONObject dataJsonObject = new JSONObject();
            final JSONArray itemsJsonArray = buildItemsArray(entries);

            // No entries to log, we're done.
            if (entries == null || entries.size() == 0) {
                return;
            }

            dataJsonObject.put("items", itemsJsonArray);

            // settings and retryCount come from the parent; the request is only built here and
            // goes out once it is added to the queue below.
            final JsonRequest request = new JsonRequest(settings, Request.Method.POST, url, dataJsonObject, retryCount,
                    new Response.Listener() {

                        @Override
                        public void onResponse(Object response) {
                            JSONObject jsonObject = (JSONObject) response;
                            handleSuccess(jsonObject);
                        }

                        public void handleSuccess(JSONObject jsonObject) {
                            boolean hasMoreUnsyncedData = false;

                            // A full chunk of 200 entries means more unsynced data may remain.
                            if (null != entries && !entries.isEmpty()) {
                                // Example: 200 entries raise chunkNumber from 1 to 2 and start
                                // another chunk command; 150 entries end the run and store the
                                // sync time.
                                if (entries.size() == 200) {
                                    chunkNumber++;
                                    hasMoreUnsyncedData = true;
                                }

                                // markSynced receives only the lowest and highest timestamp of the
                                // batch, not the individual entries.
                                deleteSyncedEntries(entries);
                            }

                            // Range from 0 up to 48 hours ago, in seconds.
                            long backlog48Hours = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(48);
                            // Converts to seconds for deleteInRange; e.g. a clock of 200,000,000
                            // ms minus 172,800,000 ms (48 h) gives 27,200,000 ms, so the range 0
                            // to 27,200 s is passed.
                            long backlog48HoursInSec = backlog48Hours / 1000;
                            RatatouilleLoggingTable.getInstance().deleteInRange(context, 0, backlog48HoursInSec);

                            String debugMessage = String.format("SUCCESS, hasMoreUnsyncedData: %s", hasMoreUnsyncedData);
                            logger.log(Logger.Level.INFO, Logger.Category.COMMAND, Logger.Type.CALLBACK, "SyncRatatouilleLoggingCommand", "executeOnline()", debugMessage);

                            // The last sync time is stored only after the final, partial chunk
                            // succeeds, so the throttle window starts once the whole backlog is
                            // sent.
                            if (hasMoreUnsyncedData) {
                                DataSyncUtils.startChunkCommand(context, chunkNumber);
                            } else	{
                                // Store the current time as the last sync time.
                                Preferences.getInstance(context).setLastRatatouilleSync(System.currentTimeMillis());
                            }

                            settings.setSyncing(false);
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Clears the flag set before queueing, as the success path does;
                            // handleRequestFailure from the parent receives the URL and method.
                            settings.setSyncing(false);
                            handleRequestFailure(url, Request.Method.POST);
                            logger.log(Logger.Level.ERROR, Logger.Category.COMMAND, Logger.Type.CALLBACK, "SyncRatatouilleLoggingCommand", "executeOnline()", "FAILED: " + error);
                        }

                    });

            // Set just before queueing; both callbacks reset it to false.
            settings.setSyncing(true);
            request.setTag(syncSource.name());
            request.setShouldCache(false);
            request.setRequiresAuth(true);
            // Sends the current chunk number with the request, which is 1 for a command rebuilt
            // from JSON.
            request.setChunkNumber(chunkNumber);
            request.setApiVersion("1");
            requestQueue.getQueue().add(request);

        } catch (Exception e) {
            logger.log(Logger.Level.ERROR, Logger.Category.COMMAND, "SyncRatatouilleLoggingCommand", "executeOnline()", e);
            e.printStackTrace();
        }

    }

    /**
     * Skips entries whose persistence object or its JSON is null, and entries whose JSON rejects
     * the extra field, so the array can be shorter than the list. Each kept item gets the sync
     * source added under "syncSource".
     */
    private JSONArray buildItemsArray(final ArrayList<RatatouilleLoggingTable.LogEntry> logEntries) {
        final JSONArray jsonArray = new JSONArray();

        for (RatatouilleLoggingTable.LogEntry logEntry : logEntries) {
            final RatatouillePersistence ratatouillePersistence = logEntry.getPersistence();

            if (ratatouillePersistence == null) {
                continue;
            }

            final JSONObject jsonObject = ratatouillePersistence.toJson();
            if (jsonObject == null) {
                continue;
            }

            try {
                jsonObject.put("syncSource", syncSource);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonArray;
    }

    /**
     * Expects a non-empty list, since the first element seeds both min and max. Example:
     * timestamps 30, 10, 20 give minTs 10 and maxTs 30.
     */
    protected void deleteSyncedEntries(ArrayList<RatatouilleLoggingTable.LogEntry> logEntries) {

        // Detect min and max timestamp.
        long minTs = logEntries.get(0).getTimestamp();
        long maxTs = logEntries.get(0).getTimestamp();

        for (RatatouilleLoggingTable.LogEntry entry : logEntries) {
            if (entry.getTimestamp() > maxTs) {
                maxTs = entry.getTimestamp();
            }
            if (entry.getTimestamp() < minTs) {
                minTs = entry.getTimestamp();
            }
        }

        RatatouilleLoggingTable.getInstance().markSynced(getContext(), minTs, maxTs);
    }

    @Override
    public boolean requiresNetwork() {
        return true;
    }

    @Override
    public boolean isRepeatable() {
        return false;
    }

    @Override
    public boolean needsLocation() {
        return true;
    }

    @Override
    public void onStart() {
    }

    /**
     * Only forceSync is stored; chunk number and sync source are reset by the JSON constructor.
     */
    @Override
    protected void fillJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("forceSync", forceSync);
    }
}
