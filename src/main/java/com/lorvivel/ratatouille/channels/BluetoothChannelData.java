package com.lorvivel.ratatouille.channels;

import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothChannelData extends ChannelData {

    public final boolean isBluetoothEmbedded;
    public final long timestamp;
    public final String deviceName;

    public BluetoothChannelData(boolean isBluetoothEmbedded, long timestamp, String deviceName) {
        this.isBluetoothEmbedded = isBluetoothEmbedded;
        this.timestamp = timestamp;
        this.deviceName = deviceName;
    }

    @Override
    protected void fillJson(JSONObject json) throws JSONException {
        json.put("isBluetoothEmbedded", isBluetoothEmbedded);
        json.put("timestamp", timestamp);
        json.put("deviceName", deviceName);
    }
}
