/*
 * Attaches one label to a node on the server by sending {"ids": [labelId]} to api/nodes/<node
 * id>/labels through the shared request queue. The response is read inline, so the call returns
 * only after the request finishes.
 */
package com.lorvivel.android.utils;

import android.content.Context;

import com.lorvivel.android.object.Label;
import com.lorvivel.android.object.Node2;
import com.lorvivel.command.ApiConfig;
import com.lorvivel.command.JsonRequest;
import com.lorvivel.command.Preferences;
import com.lorvivel.command.RequestQueueManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class NodeLabelHelper {

    /**
     * Returns true only when the request yields a non-null result. Any exception, whether from
     * building the JSON or from the request, is printed and gives false. Since it waits for the
     * response, callers such as injectPlace run it on a worker thread.
     */
    public static boolean attachLabel(Context context, Node2 node2, Label label) {
        StringBuilder urlBuilder = new StringBuilder(ApiConfig.apiBaseUrl).append("api/nodes/").append(node2.lorvivelId).append("/labels?");
        boolean response = false;
        try {
            JSONObject body = new JSONObject();
            JSONArray ids = new JSONArray();
            ids.put(label.lorvivelId);
            body.put("ids", ids);
            JsonRequest request = new JsonRequest(Preferences.getInstance(context), 1, urlBuilder.toString(), body, null, null);
            response = RequestQueueManager.getInstance(context).performCachedRequest(request, false).result != null;
        } catch (Exception e) {
            e.printStackTrace();
            response = false;
        }
        return response;
    }

}
