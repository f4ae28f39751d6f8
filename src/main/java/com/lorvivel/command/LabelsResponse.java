/*
 * Parses a JSON body into a list of labels taken from its items array, each built by
 * Label.fromJson.
 */
package com.lorvivel.command;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lorvivel.android.object.Label;

public class LabelsResponse extends ResponseParser {
    public ArrayList<Label> items;

    @Override
    public void parse(String str, int i) {
        try {
            // The list is replaced on every call; a missing items key leaves it empty, while a
            // JSON error keeps the labels parsed before it and clears success, which this parser
            // does not set back.
            this.items = new ArrayList<>();
            JSONObject jSONObject = new JSONObject(str);
            if (jSONObject.has("items")) {
                JSONArray jSONArray = jSONObject.getJSONArray("items");
                for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                    Label fromJson = Label.fromJson(jSONArray.getJSONObject(i2));
                    this.items.add(fromJson);
                }
            }
        } catch (JSONException e) {
            this.success = false;
            e.printStackTrace();
        }
    }
}
