package com.lorvivel.ratatouille.channels;

import org.json.JSONException;
import org.json.JSONObject;

public class SatellitesChannelData extends ChannelData {

    public final int numberOfSatellites;
    public final long timestamp;

    public SatellitesChannelData(int numberOfSatellites, long timestamp) {
        this.numberOfSatellites = numberOfSatellites;
        this.timestamp = timestamp;
    }

    @Override
    protected void fillJson(JSONObject json) throws JSONException {
        json.put("numberOfSatellites", numberOfSatellites);
        json.put("timestamp", timestamp);
    }
}
