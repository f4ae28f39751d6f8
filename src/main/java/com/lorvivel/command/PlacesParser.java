/*
 * Turns a places-search JSON body into two parallel lists, adding one location Node2 and one
 * PlaceInfo per result with the same name, id and coordinates. It also keeps the body's status,
 * attributions and next-page token.
 */
package com.lorvivel.command;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lorvivel.android.object.LocationFix;
import com.lorvivel.android.object.Node2;
import com.lorvivel.android.object.PlaceInfo;
import com.lorvivel.android.utils.MapUrlBuilder;

public class PlacesParser extends ResponseParser {
    public String htmlAttributions;
    public String nextPageToken;
    public String status;
    /**
     * The lists are created once per parser and parse never clears them, so a second parse appends
     * to the first one's results.
     */
    public ArrayList<Node2> nodes = new ArrayList<>();
    public ArrayList<PlaceInfo> places = new ArrayList<>();

    @Override
    public void parse(String str, int i) {
        try {
            JSONObject jSONObject = new JSONObject(str);
            // optString yields an empty string for a missing key; attributions are read as text,
            // so an array arrives as its JSON text.
            this.status = jSONObject.optString("status");
            this.htmlAttributions = jSONObject.optString("html_attributions");
            this.nextPageToken = jSONObject.optString("next_page_token");
            // A missing results array, or a result without id, reference or geometry, throws and
            // ends parsing; results already added stay.
            JSONArray jSONArray = jSONObject.getJSONArray("results");
            for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                Node2 node2 = new Node2();
                JSONObject jSONObject2 = jSONArray.getJSONObject(i2);
                node2.vendor = "location";
                node2.name = jSONObject2.optString("name");
                node2.googlePlaceId = jSONObject2.getString("id");
                // The node's address is null when vicinity is missing, while the PlaceInfo below
                // gets an empty string.
                node2.formattedAddress = jSONObject2.optString("vicinity", null);
                node2.ownerId = jSONObject2.getString("reference");
                node2.vendor = "location";
                node2.nodeType = "location";
                double d = jSONObject2.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                double d2 = jSONObject2.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
                // Latitude goes first here, though longitude was read first.
                node2.image = MapUrlBuilder.buildMapUrl(d2, d, 200, 200);
                node2.synced = false;
                LocationFix coordinates = new LocationFix();
                coordinates.longitude = d;
                coordinates.latitude = d2;
                node2.location = coordinates;
                this.nodes.add(node2);
                PlaceInfo placeInfo = new PlaceInfo();
                placeInfo.formattedAddress = jSONObject2.optString("vicinity");
                placeInfo.name = jSONObject2.optString("name");
                placeInfo.googleId = jSONObject2.getString("id");
                placeInfo.latitude = d2;
                placeInfo.longitude = d;
                this.places.add(placeInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
