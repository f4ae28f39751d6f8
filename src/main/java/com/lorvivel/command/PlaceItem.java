/*
 * Place timeline entry whose location comes from the first element of the geolocation array:
 * coordinates, an optional place, an optional known node looked up in NodeTable, and an optional
 * guess. syncFields then derives the flat coordinate, place and node fields from the node or the
 * place. setNode and setPlace rerun it so those fields stay consistent. toJson rebuilds a
 * single-element geolocation array from the flat fields. SleepItem builds on it.
 */
package com.lorvivel.command;

import android.content.Context;
import android.location.Location;

import com.lorvivel.android.object.GooglePlace;
import com.lorvivel.android.object.Node2;
import com.lorvivel.android.object.PlaceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lorvivel.android.database.NodeTable;

public class PlaceItem extends TimelineItem {
    public boolean calculatedOnClient = false;
    public GooglePlace guess;
    public double latitude = 0.0d;
    public double longitude = 0.0d;
    public Node2 node;
    public String nodeId;
    public String nodeImage;
    public String nodeName;
    public int minutesWalk;
    public PlaceInfo place;
    public String placeAddress;
    public String placeCategory;
    public String placeCity;
    public String placeCountry;
    public String placeName;

    public PlaceItem() {
        this.type = "place";
    }

    public PlaceItem(Context context, JSONObject jSONObject, boolean z) {
        super(context, jSONObject, z);
        try {
            this.calculatedOnClient = jSONObject.optBoolean("calculatedOnClient", false);
            this.minutesWalk = jSONObject.optInt("minutesWalk", 0);
            JSONArray optJSONArray = jSONObject.optJSONArray("geolocation");
            // Only element 0 is read; any further elements are ignored and are not written back by
            // toJson.
            if (optJSONArray != null && optJSONArray.length() != 0) {
                // getJSONObject(0) throws if the first element is not an object, which skips the
                // rest of the parsing, syncFields included.
                this.longitude = optJSONArray.getJSONObject(0).optDouble("lon", 0.0d);
                this.latitude = optJSONArray.getJSONObject(0).optDouble("lat", 0.0d);
                JSONObject optJSONObject = optJSONArray.getJSONObject(0).optJSONObject("place");
                if (optJSONObject != null) {
                    this.place = PlaceInfo.fromJson(optJSONObject);
                }
                optJSONObject = optJSONArray.getJSONObject(0).optJSONObject("node");
                // The id is taken from "lorvivel_id", else "lorvivelId", and may end up null.
                if (optJSONObject != null) {
                    // The node id may come under either key
                    this.nodeId = optJSONObject.optString("lorvivel_id", null);
                    if (this.nodeId == null) {
                        this.nodeId = optJSONObject.optString("lorvivelId", null);
                    }
                    // nodeName set here is overwritten by syncFields from the same node, together
                    // with nodeId and nodeImage.
                    this.node = NodeTable.getInstance(context).getNodeByLorvivelId(context, this.nodeId);
                    if (this.node != null) {
                        this.nodeName = this.node.getName();
                    }
                    String optString = optJSONObject.optString("image", null);
                    // An image is kept only if it contains http; e.g. "icon.png" is dropped and
                    // nodeImage stays null, though syncFields replaces it with node.image when the
                    // node resolved.
                    if (!(optString == null || !optString.contains("http"))) {
                        this.nodeImage = optString;
                    }
                }
                optJSONObject = optJSONArray.getJSONObject(0).optJSONObject("guess");
                if (optJSONObject != null) {
                    this.guess = GooglePlace.fromJson(optJSONObject);
                }
            }
            // Runs after node and place are both set; with neither set, the lon/lat read above are
            // kept as they are.
            syncFields();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("minutesWalk", this.minutesWalk);
            // Built from the flat fields, so after syncFields it holds the node or place
            // coordinates rather than the lon/lat first read.
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("lon", this.longitude);
            jSONObject.put("lat", this.latitude);
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put("name", this.nodeName);
            // Written as "lorvivelId", so a reload finds it through the fallback key.
            jSONObject2.put("lorvivelId", this.nodeId);
            JSONArray jSONArray = new JSONArray();
            if (this.place != null) {
                jSONObject.put("place", this.place.toJson());
            }
            // The node object goes out only for a non-empty nodeId and carries the name and id but
            // no image.
            if (!(this.nodeId == null || this.nodeId.isEmpty())) {
                jSONObject.put("node", jSONObject2);
            }
            if (this.guess != null) {
                jSONObject.put("guess", this.guess.toJson());
            }
            jSONArray.put(jSONObject);
            json.put("geolocation", jSONArray);
            // Written only when true, since a missing key reads back as false; both branches
            // return the same object.
            if (this.calculatedOnClient) {
                json.put("calculatedOnClient", this.calculatedOnClient);
                return json;
            }
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return json;
        }
    }

    // A known node takes precedence over place details
    private void syncFields() {
        // With a node, place text fields are cleared and the coordinates come from the node even
        // when a place is also set. With only a place, the node fields are cleared. With neither,
        // nothing changes.
        if (this.node != null) {
            this.longitude = this.node.getLongitude();
            this.latitude = this.node.getLatitude();
            this.placeName = null;
            this.placeCategory = null;
            this.placeAddress = null;
            this.placeCity = null;
            this.placeCountry = null;
            this.nodeId = this.node.lorvivelId;
            this.nodeName = this.node.getName();
            this.nodeImage = this.node.image;
            return;
        }
        if (this.place != null) {
            this.placeName = this.place.name;
            this.placeCategory = this.place.category;
            this.placeAddress = this.place.formattedAddress;
            this.placeCity = this.place.city;
            this.placeCountry = this.place.country;
            this.longitude = this.place.longitude;
            this.latitude = this.place.latitude;
            this.nodeId = null;
            this.nodeName = null;
            this.nodeImage = null;
        }
    }

    public Location toLocation() {
        // Only latitude and longitude are copied into the Location; its provider is an empty
        // string.
        Location location = new Location("");
        location.setLatitude(this.latitude);
        location.setLongitude(this.longitude);
        return location;
    }

    /**
     * Passing null falls back to the place if one is set; without a place, the old nodeId, name,
     * image and coordinates stay.
     */
    public void setNode(Node2 node2) {
        this.node = node2;
        syncFields();
    }

    /**
     * The new place only affects the flat fields while node is null; with a node set, syncFields
     * keeps copying from the node.
     */
    public void setPlace(PlaceInfo placeInfo) {
        this.place = placeInfo;
        syncFields();
    }

    /**
     * Only Double.MAX_VALUE in either coordinate marks them invalid, so the 0.0 defaults used when
     * no geolocation is read count as valid.
     */
    public boolean hasValidCoordinates() {
        return (this.latitude == Double.MAX_VALUE || this.longitude == Double.MAX_VALUE) ? false : true;
    }
}
