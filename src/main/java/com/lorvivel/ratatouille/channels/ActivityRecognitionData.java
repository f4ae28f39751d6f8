package com.lorvivel.ratatouille.channels;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One recognised activity (a DetectedActivity type) with its confidence, time and the activities
 * seen alongside it.
 */
public class ActivityRecognitionData extends ChannelData {

    public final int activity;
    public final int confidence;
    public final long time;
    public final ArrayList<ActivityRecognitionData> overlappingActivities;

    public ActivityRecognitionData(int activity, int confidence, long time, ArrayList<ActivityRecognitionData> overlappingActivities) {
        this.activity = activity;
        this.confidence = confidence;
        this.time = time;
        this.overlappingActivities = overlappingActivities;
    }

    @Override
    protected void fillJson(JSONObject json) throws JSONException {
        json.put("activity", activity);
        json.put("confidence", confidence);
        json.put("time", time);
        if (overlappingActivities != null) {
            JSONArray array = new JSONArray();
            for (ActivityRecognitionData data : overlappingActivities) {
                array.put(data.toJson());
            }
            json.put("overlappingActivities", array);
        }
    }
}
