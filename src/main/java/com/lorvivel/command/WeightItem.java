/*
 * Weight timeline entry that adds one numeric value, read from and written to weightValue; the
 * no-argument form sets type weight.
 */
package com.lorvivel.command;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class WeightItem extends TimelineItem {
    private double weightValue;

    public WeightItem(Context context, JSONObject jSONObject, boolean z) {
        super(context, jSONObject, z);
        // optDouble yields NaN when the key is missing; put then throws for NaN, so toJson prints
        // the error and omits weightValue.
        this.weightValue = jSONObject.optDouble("weightValue");
    }

    public WeightItem() {
        this.type = "weight";
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("weightValue", this.weightValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
