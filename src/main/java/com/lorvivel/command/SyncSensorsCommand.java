/*
 * Sends buffered sensor events to the input logging endpoint, one POST per event collection.
 * executeOnline asks the parent's canSend whether the throttle allows a run, then reads all
 * collections from MiscEventTable and queues a request for each. Each success deletes that
 * collection's events in its batch time range and stores the last sensors sync time. Each failure
 * is passed to handleRequestFailure.
 */
package com.lorvivel.command;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.MiscEventTable;
import com.lorvivel.android.object.EventBatch;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.android.utils.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncSensorsCommand extends ThrottledCommand {

    public SyncSensorsCommand(Context context, Intent intent) {
        super(context, intent);
        syncSource = DeviceUtils.getSyncSource(intent);
    }
    /**
     * A command rebuilt from JSON tags its requests as a retry after network connection; nothing
     * else is restored, since fillJson writes nothing.
     */
    public SyncSensorsCommand(Context context, JSONObject json) {
        super(context, json);
        syncSource = Consts.SyncSource.RetryAfterNetworkConnection;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void executeOnline() {
        final long lastSync = Preferences.getInstance(context).getLastSensorsSync();
        final boolean shouldRun = canSend(lastSync);
        String msg = String.format("SyncSource: %s shouldRun: %s", syncSource.name(), shouldRun);
        Logger.log(context, Logger.Level.DEBUG, Logger.Category.COMMAND, Logger.Type.SYNC, "SyncSensorsCommand", "executeOnline()", msg);

        if (shouldRun) {
            Map<String, EventBatch> dataMap = MiscEventTable.getInstance().getEventCollections(getContext());

            if (dataMap != null && dataMap.size() > 0) {
                // Requests are queued together and complete independently, so one collection can
                // be deleted while another fails and stays for a later run.
                for (final Map.Entry<String, EventBatch> entry : dataMap.entrySet()) {
                    JSONObject data = new JSONObject();

                    try {
                        data.put("items", entry.getValue().events);
                        data.put("collection", entry.getKey());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Captured by the callbacks so each response deletes only its own collection.
                    final String collection = entry.getKey();
                    final String url = ApiConfig.inputApiBaseUrl + "api/logging/sensors";
                    JsonRequest request = new JsonRequest(settings, Request.Method.POST, url, data, new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            JSONObject json = (JSONObject) response;
                            handleSuccess(json);
                        }

                        public void handleSuccess(JSONObject json) {
                            Logger.log(context, Logger.Level.INFO, Logger.Category.COMMAND, Logger.Type.CALLBACK, "SyncSensorsCommand", "executeOnline()", "SUCCESS");

                            // Deletion uses the batch's start and end times, so only the time span
                            // that was sent is removed.
                            MiscEventTable.getInstance().deleteEvents(context, collection, entry.getValue().startTime, entry.getValue().endTime);

                            // Every successful collection updates the last sync time, so one
                            // success is enough to start the throttle window.
                            Preferences.getInstance(context).setLastSensorsSync(System.currentTimeMillis());
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.log(context, Logger.Level.ERROR, Logger.Category.COMMAND, Logger.Type.CALLBACK, "SyncSensorsCommand", "executeOnline()", "FAILED: " + error);
                            handleRequestFailure(url, Request.Method.POST);
                        }
                    });

                    request.setTag(syncSource.name());
                    request.setRequiresAuth(true);
                    request.setChunkNumber(chunkNumber);
                    request.setApiVersion("1");
                    // Each collection takes the next chunk number, e.g. three collections starting
                    // at n are sent as n, n+1 and n+2.
                    chunkNumber++;
                    requestQueue.getQueue().add(request);
                }
            }
        }
    }

    @Override
    protected void fillJson(JSONObject jsonObject) throws JSONException {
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
        return false;
    }
}
