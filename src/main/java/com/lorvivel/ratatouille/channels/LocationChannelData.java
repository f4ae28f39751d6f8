package com.lorvivel.ratatouille.channels;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationChannelData extends ChannelData {

    public final double latitude;
    public final double longitude;
    public final float accuracy;
    public final long timestamp;

    public LocationChannelData(double latitude, double longitude, float accuracy, long timestamp) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.timestamp = timestamp;
    }

    @Override
    protected void fillJson(JSONObject json) throws JSONException {
        json.put("latitude", latitude);
        json.put("longitude", longitude);
        json.put("accuracy", (double) accuracy);
        json.put("timestamp", timestamp);
    }
}
