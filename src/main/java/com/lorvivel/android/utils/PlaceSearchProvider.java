/*
 * Singleton PlacesUtil implementation that searches for places near a location and parses
 * autocomplete and place-detail responses from the Places web API. updateLocation sets state 1 and
 * starts a nearby search whose first non-empty page replaces the node and place lists. While the
 * status allows it and a next-page token is present, fetchNextPage appends further pages, retrying
 * a page up to maxRetries times when the status is INVALID_REQUEST, and state 3 marks the end of
 * paging. The listener gets onActive each time a page adds nodes. Both searches pass requestTag,
 * which stopUpdates uses to cancel them together.
 */
package com.lorvivel.android.utils;

import android.content.Context;
import android.location.Location;

import com.lorvivel.android.object.Node2;
import com.lorvivel.android.object.PlaceInfo;
import com.lorvivel.command.ApiConfig;
import com.lorvivel.command.PlacesParser;
import com.lorvivel.command.PlacesSearchClient;
import com.lorvivel.command.RequestQueueManager;
import com.lorvivel.command.ResponseParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PlaceSearchProvider extends PlacesUtil {

    /**
     * Kept for the life of the process; the context given on the first getInstance2 call is the
     * one used from then on.
     */
    private static PlaceSearchProvider instance;
    /**
     * Retry budget for one page token; it resets to this value each time a new token arrives.
     */
    private final int maxRetries = 3;
    private final Object requestTag = new Object();
    private PlacesSearchClient searchClient;
    /**
     * nodes and places are filled side by side from each page, and getPlaces returns the nodes
     * list itself rather than a copy.
     */
    private ArrayList<Node2> nodes = new ArrayList<Node2>();
    private ArrayList<PlaceInfo> places = new ArrayList<PlaceInfo>();

    private PlaceSearchProvider(Context context) {
        super(context);
        searchClient = PlacesSearchClient.getInstance(context);
    }

    public static PlaceSearchProvider getInstance2(Context context) {
        if (instance == null) {
            instance = new PlaceSearchProvider(context);
        }
        return instance;
    }

    @Override
    public ArrayList<Node2> getPlaces() {
        return nodes;
    }

    @Override
    public void updateLocation(Location startLocation) {
        // State 1 is set before the null check, so it is set even when no location is given.
        setState(getContext(), 1);
        if (startLocation == null) {
            if (getListener() != null) {
                getListener().onInactive();
            }
        } else {
            double lat = startLocation.getLatitude();
            double lng = startLocation.getLongitude();
            searchNearby(lat, lng);
        }

    }

    @Override
    public void stopUpdates() {
        // Cancels only requests carrying requestTag, leaving other users of the shared queue
        // untouched.
        RequestQueueManager.getInstance(getContext()).getRequestQueue().cancelAll(requestTag);
    }

    private void searchNearby(double lat, double lng) {
        searchClient.searchNearby(lat, lng, new PlacesSearchClient.Callback() {
            @Override
            public void onResponse(ResponseParser parser) {
                PlacesParser placesParser = (PlacesParser) parser;
                ArrayList<Node2> safeCopy = placesParser.nodes;
                // A non-empty first page replaces any earlier results. An empty one sets state 3
                // but still falls through to the status check below.
                if (safeCopy != null && safeCopy.size() > 0) {
                    nodes.clear();
                    nodes.addAll(safeCopy);
                    places.clear();
                    places.addAll(placesParser.places);
                    if (getListener() != null) {
                        getListener().onActive();
                    }
                } else {
                    setState(getContext(), 3);
                }

                // ZERO_RESULTS is accepted like OK, so whether paging continues depends only on
                // the token; any other status ends the search with state 3.
                if (placesParser.status.equalsIgnoreCase("OK") || placesParser.status.equalsIgnoreCase("ZERO_RESULTS")) {
                    if (placesParser.nextPageToken == null || placesParser.nextPageToken.equalsIgnoreCase("")) {
                        setState(getContext(), 3);
                    } else {
                        fetchNextPage(placesParser.nextPageToken, maxRetries);
                    }
                } else {
                    setState(getContext(), 3);
                }
            }

            @Override
            public void onError(Exception error) {
                error.printStackTrace();
            }
        }, requestTag);
    }

    /**
     * Sets state 2 for every page request, including retries. Pages are appended and never replace
     * earlier ones.
     */
    private void fetchNextPage(final String nextPageToken, final int retries) {
        setState(getContext(), 2);
        searchClient.searchNextPage(requestTag, nextPageToken, false, new PlacesSearchClient.Callback() {
            @Override
            public void onResponse(ResponseParser parser) {
                PlacesParser placesParser = (PlacesParser) parser;
                ArrayList<Node2> safeCopy = placesParser.nodes;
                if (safeCopy != null && safeCopy.size() > 0) {
                    places.addAll(placesParser.places);
                    nodes.addAll(safeCopy);
                    if (getListener() != null) {
                        getListener().onActive();
                    }
                }

                // INVALID_REQUEST retries the same token with one fewer retry. With maxRetries at
                // 3, a token is requested at most four times (the first try plus three retries)
                // before state 3.
                if (placesParser.status.equalsIgnoreCase("INVALID_REQUEST") && nextPageToken != null && !nextPageToken.equalsIgnoreCase("")) {
                    if (retries > 0) {
                        fetchNextPage(nextPageToken, retries - 1);
                    } else {
                        setState(getContext(), 3);
                    }
                } else if (placesParser.status.equalsIgnoreCase("OK")) {
                    if (placesParser.nextPageToken == null || placesParser.nextPageToken.equalsIgnoreCase("")) {
                        setState(getContext(), 3);
                    } else {
                        fetchNextPage(placesParser.nextPageToken, maxRetries);
                    }
                }
            }

            @Override
            public void onError(Exception error) {
                error.printStackTrace();
            }
        });
    }

    @Override
    public ArrayList<PlacesUtil.PlaceEntry> parsePlaceList(JSONObject googleResponse) {
        ArrayList<PlacesUtil.PlaceEntry> entries = new ArrayList<PlacesUtil.PlaceEntry>();
        try {
            JSONArray jarray = googleResponse.getJSONArray("predictions");
            for (int i = 0; i < jarray.length(); i++) {
                String placeName = jarray.getJSONObject(i).getString("description");
                String placeId = jarray.getJSONObject(i).getString("place_id");
                String id = jarray.getJSONObject(i).getString("id");
                entries.add(new PlaceEntry(placeName, placeId, id));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entries;
    }

    @Override
    protected String buildPlacesUrl(String query) {
        // Builds the autocomplete request with the query URL-encoded as UTF-8 and
        // ApiConfig.sessionToken as the key. For example, "main st" becomes input=main+st. It
        // returns null only if the encoding is unsupported.
        String requestUrl = null;
        try {
            requestUrl = "https://maps.googleapis.com/maps/api/place/autocomplete/json?sensor=false&key=" +
                    ApiConfig.sessionToken +
                    "&input=" + URLEncoder.encode(query, "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return requestUrl;
    }

    @Override
    protected String buildPlaceUrl(String placeId) {
        // placeId is appended as is, so it must already be URL-safe.
        return "https://maps.googleapis.com/maps/api/place/details/json?placeid=" + placeId + "&key=" + ApiConfig.sessionToken;
    }

    @Override
    protected PlaceInfo parsePlace(JSONObject place) {
        // Needs result.geometry.location with lat and lng; if any of them is missing, the
        // exception is caught and null is returned. name, place_id and formatted_address are
        // optional, and optString turns an absent one into an empty string.
        PlaceInfo entry = null;
        try {
            JSONObject result = place.getJSONObject("result");
            double lng = result.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
            double lat = result.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
            String name = result.optString("name");
            String googleId = result.optString("place_id");
            String address = result.optString("formatted_address");
            entry = new PlaceInfo();
            entry.name = name;
            entry.formattedAddress = address;
            entry.googleId = googleId;
            entry.longitude = lng;
            entry.latitude = lat;
        } catch (
                Exception e
                )

        {
            e.printStackTrace();
            entry = null;
        }

        return entry;
    }

}
