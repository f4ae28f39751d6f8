package com.lorvivel.ratatouille.channels;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class VisibleAccessPointsChannelData extends ChannelData {

    public final ArrayList<RouterChannelData> accessPoints;
    public final long timestamp;

    public VisibleAccessPointsChannelData(ArrayList<RouterChannelData> accessPoints, long timestamp) {
        this.accessPoints = accessPoints;
        this.timestamp = timestamp;
    }

    @Override
    protected void fillJson(JSONObject json) throws JSONException {
        JSONArray array = new JSONArray();
        if (accessPoints != null) {
            for (RouterChannelData data : accessPoints) {
                array.put(data.toJson());
            }
        }
        json.put("accessPoints", array);
        json.put("timestamp", timestamp);
    }
}
