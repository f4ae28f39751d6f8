/*
 * Timeline entry carrying a list of location fixes, parsed from the geolocation array and written
 * back under the same key. The walk, running, transit and driving entries extend it.
 */
package com.lorvivel.command;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lorvivel.android.object.LocationFix;

public class LocatedItem extends TimelineItem {
    private ArrayList<LocationFix> geolocations = new ArrayList<>();

    public LocatedItem(Context context, JSONObject jSONObject, boolean z) {
        super(context, jSONObject, z);
        JSONArray optJSONArray = jSONObject.optJSONArray("geolocation");
        if (optJSONArray != null) {
            for (int i = 0; i < optJSONArray.length(); i++) {
                try {
                    // Each element is read inside its own try, so an element that fails to read is
                    // skipped and the fixes after it still load.
                    this.geolocations.add(LocationFix.fromJson(optJSONArray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        // With no fixes, the geolocation key is left out entirely rather than written as an empty
        // array.
        if (this.geolocations.size() != 0) {
            JSONArray jSONArray = new JSONArray();
            for (LocationFix fix : this.geolocations) {
                jSONArray.put(fix.toJson());
            }
            try {
                json.put("geolocation", jSONArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
}
