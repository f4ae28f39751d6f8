/*
 * Sends a single test event to the server's events endpoint and reports the outcome by event name
 * to an optional callback. Unlike the service commands it stands alone. post checks the network,
 * builds the JSON body, queues a Volley POST on the shared request queue and returns at once. The
 * response listener reads a status code from the response body, notifies the callback, records a
 * wake-up time for one event name and stores the status in the events log row keyed by the event's
 * timestamp. The error listener takes the first server error message from the response body when
 * there is one.
 */
package com.lorvivel.command;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.database.EventsLogTable;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.sdk.service.SimulateEventCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostEventCommand {


    /**
     * Sent as-is in the body and later used as the key for the events log row. For the wake-up
     * event it is multiplied by 1000 before it is stored.
     */
    private long timestamp;
    private long detectionTimestamp;
    private String eventName;
    /**
     * May be null; each call on it is guarded.
     */
    private SimulateEventCallBack callback;

    public PostEventCommand(long timestamp, long detectionTimestamp, String eventName, SimulateEventCallBack simulateEventCallBack) {
        this.timestamp = timestamp;
        this.detectionTimestamp = detectionTimestamp;
        this.eventName = eventName;
        this.callback = simulateEventCallBack;
    }

    public void post(Context context){
        // With no network the method returns without queuing anything and without calling the
        // callback.
        if (!DeviceUtils.isNetworkAvailable(context))
            return;

        String url = ApiConfig.baseUrl + "api/events/";

        JSONObject params = new JSONObject();
        try {
            params.put("metadata", new JSONObject());
            params.put("timestamp", timestamp);
            params.put("detectionTimestamp", detectionTimestamp);
            params.put("name", eventName);
            // Every event posted here is flagged as a test.
            params.put("test", true);
        } catch(Exception e) {
            e.printStackTrace();
        }


        Logger.getInstance(context.getApplicationContext()).log("Info", "PostEventCommand: " + eventName + " " + timestamp);

        JsonRequest request = new JsonRequest(Preferences.getInstance(context), Request.Method.POST, url,
                params, 0,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        handleResponse(response);
                    }


                    public void handleResponse(JSONObject response) {
                        Logger.getInstance(context).log(url,Request.Method.POST, true);
                        // Stays 0 if the body has no status_code, and that 0 is what the events
                        // log then records.
                        int status_code = 0;
                        try {
                            status_code = response.getInt("status_code");
                            // Only 204 counts as success; any other code, 200 included, goes to
                            // onFailure.
                            if (status_code == 204) {
                                if (callback != null)
                                    callback.onSuccess(eventName);
                            } else {
                                if (callback != null)
                                    callback.onFailure(eventName, "Unknown error type");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callback != null)
                                callback.onFailure(eventName,"Unknown error type");
                        }
                        // Runs for every response, whether the status meant success or failure.
                        if ("userWokeUp".equals(eventName)) {
                            // Stored in milliseconds
                            Preferences.getInstance(context).setLastWokeUpRecorded(timestamp * 1000);
                        }
                        try {
                            // The timestamp is read back from params, so the log row is matched by
                            // the same value that was sent.
                            EventsLogTable.getInstance().updateServerStatus(context, params.getLong("timestamp"), status_code);
                        } catch (JSONException e){
                            e.printStackTrace();
                        }
                    }


                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // When the error carries no response body, such as on a timeout, no
                        // callback is made.
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            if (callback != null) {
                                JSONArray errors;
                                try {
                                    // The body is parsed as JSON with an errors array, and any
                                    // parse or lookup failure falls back to the generic message.
                                    errors = new JSONObject(new String(error.networkResponse.data)).getJSONArray("errors");
                                    if (errors.length() > 0) {
                                        JSONObject errorObj = errors.getJSONObject(0);
                                        callback.onFailure(eventName,errorObj.getString("message"));
                                    } else {
                                        callback.onFailure(eventName,"Unknown error type");
                                    }
                                } catch (Exception e) {
                                    callback.onFailure(eventName,"Unknown error type");
                                }
                            }
                        }
                    }

                });

        RequestQueueManager.getInstance(context).getVolleyQueue().add(request);
    }
}
