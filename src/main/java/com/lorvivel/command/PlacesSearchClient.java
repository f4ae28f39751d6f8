package com.lorvivel.command;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

/**
 * Searches the Google Places web service for the places around a location, a page at a time. Each
 * answer is parsed by a new PlacesParser; requests carry the caller's tag so they can be cancelled
 * together.
 */
public class PlacesSearchClient {

    private static final String NEARBY_SEARCH_URL = "https://maps.googleapis.com/maps/api/place/nearbysearch/json";
    /** Places within this many meters of the location are returned. */
    private static final int SEARCH_RADIUS = 100;

    private static PlacesSearchClient instance;

    private final Context context;

    public interface Callback {
        void onResponse(ResponseParser parser);

        void onError(Exception error);
    }

    private PlacesSearchClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PlacesSearchClient getInstance(Context context) {
        if (instance == null) {
            instance = new PlacesSearchClient(context);
        }
        return instance;
    }

    public void searchNearby(double latitude, double longitude, Callback callback, Object tag) {
        String url = NEARBY_SEARCH_URL + "?location=" + latitude + "," + longitude
                + "&radius=" + SEARCH_RADIUS + "&sensor=true&key=" + ApiConfig.sessionToken;
        send(url, tag, callback);
    }

    /**
     * Fetches the page that a previous answer's next-page token names.
     */
    public void searchNextPage(Object tag, String nextPageToken, boolean sensor, Callback callback) {
        String url = NEARBY_SEARCH_URL + "?pagetoken=" + RequestBuilder.urlEncode(nextPageToken)
                + "&sensor=" + sensor + "&key=" + ApiConfig.sessionToken;
        send(url, tag, callback);
    }

    private void send(String url, Object tag, final Callback callback) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                PlacesParser parser = new PlacesParser();
                parser.parse(response, 200);
                callback.onResponse(parser);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
        request.setTag(tag);
        request.setShouldCache(false);
        RequestQueueManager.getInstance(context).getRequestQueue().add(request);
    }
}
