package com.lorvivel.ratatouille.channels;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterChannelData extends ChannelData {

    public final String bssid;
    public final String ssid;
    public final boolean isConnected;
    public final int rssi;
    public final long timestamp;

    public RouterChannelData(String bssid, String ssid, boolean isConnected, int rssi, long timestamp) {
        this.bssid = bssid;
        this.ssid = ssid;
        this.isConnected = isConnected;
        this.rssi = rssi;
        this.timestamp = timestamp;
    }

    @Override
    protected void fillJson(JSONObject json) throws JSONException {
        json.put("bssid", bssid);
        json.put("ssid", ssid);
        json.put("isConnected", isConnected);
        json.put("rssi", rssi);
        json.put("timestamp", timestamp);
    }
}
