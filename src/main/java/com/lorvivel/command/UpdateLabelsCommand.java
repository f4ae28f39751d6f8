/*
 * Applies label changes for one node on the server. Labels to remove go in one DELETE request and
 * labels to add in one POST; each is sent only when its set is non-empty and completes on its own.
 * When shouldRefreshNodesWhenFinish is set, every successful request starts a GetUserNodesCommand
 * sync, so a change with both sets refreshes twice. fillJson and the JSON constructor use the same
 * keys, so a queued command survives a round trip through JSON.
 */
package com.lorvivel.command;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.utils.Logger;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateLabelsCommand extends ServiceCommand {

    public static final String CLASS_NAME = UpdateLabelsCommand.class.getSimpleName();

    /**
     * Intent extra keys are prefixed with the class's simple name.
     */
    public static final String NODE_ID_PARAM = CLASS_NAME + ".param.LorvivelId";

    public static final String LABELS_TO_REMOVE_PARAM = CLASS_NAME + ".param.lablesRemoveInServer";
    public static final String LABELS_TO_ADD_PARAM = CLASS_NAME + ".param.lablesToAddInServer";

    private HashSet<String> labelsToRemove;
    private HashSet<String> labelsToAdd;
    private String nodeId;
    /**
     * Defaults to true in both constructors when the intent extra or JSON key is absent.
     */
    private boolean shouldRefreshNodesWhenFinish = true;

    public UpdateLabelsCommand(final Context context, final Intent intent) {

        super(context, intent);

        // Either set may be null if the intent lacks the extra, and executeOnline and fillJson
        // would then throw on it.
        labelsToRemove = (HashSet<String>) intent.getSerializableExtra(LABELS_TO_REMOVE_PARAM);
        labelsToAdd = (HashSet<String>) intent.getSerializableExtra(LABELS_TO_ADD_PARAM);
        nodeId = intent.getStringExtra(NODE_ID_PARAM);

        shouldRefreshNodesWhenFinish = intent.getBooleanExtra("com.lorvivel.android.SHOULD_REFESH_NODES_WHEN_FINISH", true);
    }

    /**
     * Keys must match fillJson. Missing arrays leave the sets empty rather than null, a missing
     * nodeId becomes an empty string, and duplicate labels collapse in the sets.
     */
    public UpdateLabelsCommand(final Context context,final JSONObject jsonObject) {
        super(context, jsonObject);
        try {

            shouldRefreshNodesWhenFinish  = jsonObject.optBoolean("shouldRefreshNodesWhenFinish", true);
            nodeId = jsonObject.optString("nodeId");
            JSONArray lablesToAddInServerJsonArray = jsonObject.optJSONArray("newLablesToAddInServer");
            JSONArray lablesToRemoveInServerJsonArray =jsonObject.optJSONArray("lablesToRemoveInServer");

            labelsToAdd = new HashSet<String>();
            labelsToRemove = new HashSet<String>();

            for(int i=0; lablesToAddInServerJsonArray != null && i <lablesToAddInServerJsonArray.length();i++ ){
                labelsToAdd.add(lablesToAddInServerJsonArray.getString(i));
            }

            for(int i=0; lablesToRemoveInServerJsonArray != null && i <lablesToRemoveInServerJsonArray.length();i++ ){
                labelsToRemove.add(lablesToRemoveInServerJsonArray.getString(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void executeOnline() {

        // The base URL ends in "?" so both requests can share it: the DELETE appends query
        // parameters, the POST is sent with nothing after the "?".
        StringBuilder baseUrl = new StringBuilder(ApiConfig.apiBaseUrl).append("api/nodes/").append(nodeId).append("/labels?");

        if (!labelsToRemove.isEmpty()) {

            try {

                JSONObject jsonObject = new JSONObject();
                StringBuilder urlWithParams = new StringBuilder(baseUrl.toString());
                Iterator<String> iterator = labelsToRemove.iterator();
                int index = 0;

                // For a set {a, b} this builds ids[]=a&ids[]=b, skipping the "&" before the first
                // item; the order follows the HashSet and is not fixed.
                while (iterator.hasNext()) {

                    String labelId = iterator.next();

                    if (index != 0) {

                        urlWithParams.append("&");
                    }

                    urlWithParams.append("ids[]=").append(labelId);
                    index++;
                }

                // The DELETE carries an empty JSON body; the ids travel only in the URL.
                JsonRequest request = new JsonRequest(Preferences.getInstance(context), Request.Method.DELETE, urlWithParams.toString(), jsonObject, new Response.Listener() {

                    @Override
                    public void onResponse(Object response) {
                        JSONObject jsonObject = (JSONObject) response;
                        handleSuccess(jsonObject);
                    }

                    public void handleSuccess(JSONObject json) {
                        Logger.log(context, Logger.Level.INFO, Logger.Category.COMMAND, Logger.Type.CALLBACK, "UpdateLabelsCommand", "executeOnline()", "SUCCESS");
                        if(shouldRefreshNodesWhenFinish) {
                            GetUserNodesCommand.startSync(context);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.log(context, Logger.Level.ERROR, Logger.Category.COMMAND, Logger.Type.CALLBACK, "UpdateLabelsCommand", "executeOnline()", "FAILED: " + error);
                    }
                });

                requestQueue.getQueue().add(request);

            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        if (!labelsToAdd.isEmpty()) {

            try {

                JSONObject postParams = new JSONObject();
                JSONArray ids = new JSONArray();

                Iterator<String> iterator = labelsToAdd.iterator();

                while(iterator.hasNext()) {

                    String labelId = iterator.next();
                    ids.put(labelId);
                }

                // The body has the form {"ids": ["a", "b"]}.
                postParams.put("ids", ids);

                JsonRequest request = new JsonRequest(Preferences.getInstance(context), Request.Method.POST, baseUrl.toString(), postParams, new Response.Listener() {

                    @Override
                    public void onResponse(Object response) {
                        JSONObject jsonObject = (JSONObject) response;
                        handleSuccess(jsonObject);
                    }

                    public void handleSuccess(JSONObject json) {
                        if(shouldRefreshNodesWhenFinish){
                            GetUserNodesCommand.startSync(context);
                        }
                    }
                }, new Response.ErrorListener() {
                    // Failures of the add request are neither logged nor retried.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

                // Only the add request is tagged with the sync source.
                request.setTag(syncSource.name());
                requestQueue.getQueue().add(request);

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the four keys the JSON constructor reads back; both label sets must be non-null here.
     */
    @Override
    protected void fillJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("shouldRefreshNodesWhenFinish", shouldRefreshNodesWhenFinish);

        JSONArray addLabels = new JSONArray();
        Iterator<String> iterator = labelsToAdd.iterator();

        while(iterator.hasNext()) {

            String labelId = iterator.next();
            addLabels.put(labelId);
        }

        JSONArray removedLabels = new JSONArray();

        iterator = labelsToRemove.iterator();

        while(iterator.hasNext()) {

            String labelName = iterator.next();
            removedLabels.put(labelName);
        }

        jsonObject.put("lablesToRemoveInServer", removedLabels);
        jsonObject.put("newLablesToAddInServer",addLabels);
        jsonObject.put("nodeId",nodeId);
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
