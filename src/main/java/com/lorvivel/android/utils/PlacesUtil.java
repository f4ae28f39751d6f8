/*
 * Abstract base for place lookups over HTTP: a subclass supplies the request URLs and turns JSON
 * responses into results, while this class builds GET requests with JsonRequest, adds them to the
 * shared RequestQueueManager queue and hands each result to a caller's callback. A null result
 * stands for either no URL or a failed request. The instance also keeps the context it was built
 * with, an optional lifecycle listener and an integer state whose changes are announced by
 * broadcast.
 */
package com.lorvivel.android.utils;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.object.Node2;
import com.lorvivel.android.object.PlaceInfo;
import com.lorvivel.command.JsonRequest;
import com.lorvivel.command.Preferences;
import com.lorvivel.command.RequestQueueManager;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class PlacesUtil
{
    /**
     * Receives the parsed list, or null when buildPlacesUrl returned null or the request failed;
     * the callback may itself be null, in which case the result is dropped.
     */
    public interface PlacesListCallback
    {
        public void onPlacesReceived(ArrayList<PlaceEntry> placesList);
    }

    public interface PlaceCallback
    {
        public void onPlaceReceived(PlaceInfo place);
    }

    public static class PlaceEntry
    {
        private String placeName;
        private String placeAddress;
        private String placeType;

        public PlaceEntry(String placeName, String placeAddress, String placeType) {
            this.placeName = placeName;
            this.placeAddress = placeAddress;
            this.placeType = placeType;
        }

        public String getPlaceName() {
            return placeName;
        }

        public String getPlaceAddress() {
            return placeAddress;
        }

        public String getPlaceType() {
            return placeType;
        }
    }

    /**
     * Each instance has its own tag, so cancelRequests on one instance leaves requests tagged by
     * other instances in the queue.
     */
    protected Object                 requestTag = new Object();
    private Context context;
    private LifecycleListener   listener;
    /**
     * Starts at 3 and changes only through setState.
     */
    private int                      state      = 3;

    public final static String ACTION_STATE_CHANGED = "com.lorvivel.android.ACTION_PLACES_UTIL_STATE_CHANGED";
    public abstract void updateLocation(Location location);
    public abstract ArrayList<Node2> getPlaces();
    /**
     * Returning null from either URL builder makes the matching request method skip the network
     * and report null to its callback at once.
     */
    protected abstract String buildPlacesUrl(String search);
    protected abstract String buildPlaceUrl(String id);
    public abstract void stopUpdates();
    /**
     * Called from the success listener with the response body; whatever it returns, null included,
     * goes unchanged to the callback.
     */
    protected abstract PlaceInfo parsePlace(JSONObject responseObj);
    protected abstract ArrayList<PlaceEntry> parsePlaceList(JSONObject responseObj);

    protected PlacesUtil(Context context) {
       this.context = context;
    }

    /**
     * Removes every request carrying requestTag from the shared queue; Volley then calls neither
     * listener for them, so their callbacks get no call at all.
     */
    public final void cancelRequests() {
        RequestQueueManager.getInstance(getContext()).getRequestQueue().cancelAll(requestTag);
    }

    public final void requestPlaces(String search, final PlacesListCallback callback) {
        String url = buildPlacesUrl(search);

        if(url == null) {
            if(callback != null) {
                callback.onPlacesReceived(null);
            }

            return;
        }

        // GET with no body; success and error each end in exactly one callback call, the error
        // path always passing null.
        JsonRequest r = new JsonRequest(Preferences.getInstance(getContext()), Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseObj) {
                ArrayList<PlaceEntry> places = parsePlaceList(responseObj);
                if(callback != null) {
                    callback.onPlacesReceived(places);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null) {
                    callback.onPlacesReceived(null);
                }
            }
        });

        // The tag must be set before the request is queued so cancelRequests can find it.
        r.setTag(requestTag);

        RequestQueueManager.getInstance(getContext()).getRequestQueue().add(r);
    }

    public final void requestPlace(String placeId, final PlaceCallback callback) {
        String url = buildPlaceUrl(placeId);

        if(url == null) {
            if(callback != null) {
                callback.onPlaceReceived(null);
            }

            return;
        }

        // Same flow as requestPlaces, for a single place looked up by id and parsed by parsePlace.
        JsonRequest r = new JsonRequest(Preferences.getInstance(getContext()), Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseObj) {
                PlaceInfo place = parsePlace(responseObj);
                if(callback != null) {
                    callback.onPlaceReceived(place);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null) {
                    callback.onPlaceReceived(null);
                }
            }
        });

        RequestQueueManager.getInstance(getContext()).getRequestQueue().add(r);
    }

    protected Context getContext() {
        return context;
    }

    /**
     * The search provider is the only backend.
     */
    public static PlacesUtil getInstance(Context context) {
        // Returns whatever PlaceSearchProvider.getInstance2 yields for this context.
        return PlaceSearchProvider.getInstance2(context);
    }

    public void setListener(LifecycleListener l) {
        this.listener = l;
    }

    protected LifecycleListener getListener() {
        return this.listener;
    }

    /**
     * Stores the value, then broadcasts ACTION_STATE_CHANGED with no extras through the passed
     * context, so receivers learn only that the state changed.
     */
    public void setState(Context context, int state) {
        this.state = state;

        Intent i = new Intent(ACTION_STATE_CHANGED);
        context.sendBroadcast(i);
    }
}
