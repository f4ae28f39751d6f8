package com.lorvivel.ratatouille.channels;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class ActivityRecognitionChannelData extends ChannelData {

    public final ArrayList<ActivityRecognitionData> activities;

    public ActivityRecognitionChannelData(ArrayList<ActivityRecognitionData> activities) {
        this.activities = activities;
    }

    @Override
    protected void fillJson(JSONObject json) throws JSONException {
        JSONArray array = new JSONArray();
        if (activities != null) {
            for (ActivityRecognitionData data : activities) {
                array.put(data.toJson());
            }
        }
        json.put("activities", array);
    }
}
