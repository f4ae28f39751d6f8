package com.lorvivel.command;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Reads a node from the server to get its current authorization URL (oauth_url).
 */
public class NodeRequestHelper {

    public interface Callback {
        void onResponse(ResponseParser response);

        void onError(Exception error);
    }

    private static NodeRequestHelper instance;
    private final Context context;

    private NodeRequestHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NodeRequestHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NodeRequestHelper(context);
        }
        return instance;
    }

    /**
     * The answer is parsed by OAuthUrlParser; the tag lets the caller cancel the request.
     */
    public void fetch(String lorvivelId, Object requestTag, final Callback callback) {
        String url = ApiConfig.PRIMARY_ENDPOINT + "api/nodes/" + lorvivelId;
        JsonRequest request = new JsonRequest(Preferences.getInstance(context), Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        OAuthUrlParser parser = new OAuthUrlParser();
                        parser.parse(response.toString(), 0);
                        callback.onResponse(parser);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error);
                    }
                });
        request.setTag(requestTag);
        RequestQueueManager.getInstance(context).getRequestQueue().add(request);
    }
}
