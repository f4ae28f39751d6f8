/*
 * Sleep timeline entry built on PlaceItem that adds efficiency, deep sleep and a per-minute sleep
 * series. toJson appends these after the place fields, writing the series only when it is present
 * and non-empty.
 */
package com.lorvivel.command;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SleepItem extends PlaceItem {
    public int deepSleep;
    public int efficiency;
    public int[] minuteByMinuteSleep;

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("efficiency", this.efficiency);
            json.put("deepSleep", this.deepSleep);
            // efficiency and deepSleep are written every time, as 0 when they were absent on load.
            if (!(this.minuteByMinuteSleep == null || this.minuteByMinuteSleep.length == 0)) {
                JSONArray jSONArray = new JSONArray();
                for (int value : this.minuteByMinuteSleep) {
                    jSONArray.put(value);
                }
                json.put("minuteByMinuteSleep", jSONArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public SleepItem(Context context, JSONObject jSONObject, boolean z) {
        super(context, jSONObject, z);
        // An empty array allocates int[0], leaves z2 true and so also ends as null.
        JSONArray optJSONArray = jSONObject.optJSONArray("minuteByMinuteSleep");
        if (optJSONArray != null) {
            this.minuteByMinuteSleep = new int[optJSONArray.length()];
            boolean z2 = true;
            for (int i = 0; i < optJSONArray.length(); i++) {
                // optInt yields 0 for a non-numeric entry, so such entries count toward an
                // all-zero series; e.g. [0, "x"] becomes null.
                int optInt = optJSONArray.optInt(i);
                if (optInt != 0) {
                    z2 = false;
                }
                this.minuteByMinuteSleep[i] = optInt;
            }
            // An all-zero series is treated as missing
            if (z2) {
                this.minuteByMinuteSleep = null;
            }
        }
        this.efficiency = jSONObject.optInt("efficiency", 0);
        this.deepSleep = jSONObject.optInt("deepSleep", 0);
    }
}
