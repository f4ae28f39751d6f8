/*
 * Uploads one batch of visible network devices to the Wi-Fi logging endpoint. executeOnline first
 * refuses to run within Consts.MIN_SEND_INTERVAL_MILLIS of the stored last sync and parks the
 * command as pending instead. Otherwise it records the attempt time and checks the stored
 * last-error time through isSyncDue before collecting a batch and posting it. The last-error time
 * lives in the shared preferences under lastErrorKey: success resets it to 0, failure sets it to
 * the current time.
 */
package com.lorvivel.command;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.VisibleDevicesTableHandler;
import com.lorvivel.android.object.EventBatch;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncVisibleDevicesInNetworkCommand extends ServiceCommand {

    /**
     * Preference key for the time of the last failed upload; 0 means no failure is recorded since
     * the last success.
     */
    private final String lastErrorKey = "SyncVisibleDevicesInNetworkCommandLastError";

    public SyncVisibleDevicesInNetworkCommand(Context context, Intent intent) {
        super(context, intent);
        syncSource = DeviceUtils.getSyncSource(intent);
    }
    public SyncVisibleDevicesInNetworkCommand(Context context, JSONObject json) {
        super(context, json);
        syncSource = Consts.SyncSource.RetryAfterNetworkConnection;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void executeOnline() {
        final long now = System.currentTimeMillis();
        final long lastSync = Preferences.getInstance(context).getLastVisibleDevicesSync();
        // The gap is measured against the stored last visible-devices sync time, not the attempt
        // time set below.
        if (now - lastSync < Consts.MIN_SEND_INTERVAL_MILLIS) {
            addToPendingCommands("SyncVisibleDevicesInNetworkCommand - Not sending channels : it was sent in the last  minute");
            return;
        }

        // Recorded before the error check, so it changes even when the run then decides not to
        // send.
        settings.setLastAttemptTime(now);

        final long lastError = settings.getPreferences().getLong(lastErrorKey, 0);
        final boolean shouldRun = isSyncDue(lastError);

        String msg = String.format("SyncSource: %s shouldRun: %s", syncSource.name(), shouldRun);
        logger.log(Logger.Level.DEBUG, Logger.Category.COMMAND, Logger.Type.SYNC, "SyncVisibleDevicesInNetworkCommand", "executeOnline()", msg);

        if (shouldRun) {
            final String url = ApiConfig.baseUrl + "api/logging/wifi";

            try {
                // A null batch means nothing is sent and nothing but the attempt time changes.
                final EventBatch batch = VisibleDevicesTableHandler.getInstance().collectBatch(getContext(), syncSource);

                if (batch != null) {

                    processResult(batch, url);

                    JSONObject dataJsonObject = new JSONObject();
                    dataJsonObject.put("devices", batch.events);

                    final JsonRequest request = new JsonRequest(settings, Request.Method.POST, url, dataJsonObject, new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            JSONObject jsonObject = (JSONObject) response;
                            handleSuccess(jsonObject);
                        }

                        public void handleSuccess(JSONObject json) {
                            logger.log(Logger.Level.INFO, Logger.Category.COMMAND, Logger.Type.CALLBACK, "SyncVisibleDevicesInNetworkCommand", "executeOnline()", "SUCCESS");

                            // Removes only the rows inside the sent batch's time span.
                            VisibleDevicesTableHandler.getInstance().deleteSynced(context, batch.startTime, batch.endTime);

                            settings.getEditor().putLong(lastErrorKey, 0).commit();
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            logger.log(Logger.Level.ERROR, Logger.Category.COMMAND, Logger.Type.CALLBACK, "SyncVisibleDevicesInNetworkCommand", "executeOnline()", "FAILED: " + error);

                            settings.getEditor().putLong(lastErrorKey, System.currentTimeMillis()).commit();

                            // A failed upload also resets the attempt time to 0, on top of storing
                            // the error time.
                            settings.setLastAttemptTime(0);
                        }
                    });

                    request.setTag(syncSource.name());
                    request.setChunkNumber(chunkNumber);
                    request.setShouldCache(false);
                    request.setRequiresAuth(true);
                    request.setApiVersion("1");
                    requestQueue.getQueue().add(request);
                }
            } catch (Exception e) {
                logger.log(Logger.Level.ERROR, Logger.Category.COMMAND, "SyncVisibleDevicesInNetworkCommand", "executeOnline()", e);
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
        return true;
    }
}
