package com.lorvivel.ratatouille.channels;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargerChannelData extends ChannelData {

    public final boolean charging;
    public final int batteryLevel;
    public final int plugType;

    public ChargerChannelData(boolean charging, int batteryLevel, int plugType) {
        this.charging = charging;
        this.batteryLevel = batteryLevel;
        this.plugType = plugType;
    }

    @Override
    protected void fillJson(JSONObject json) throws JSONException {
        json.put("charging", charging);
        json.put("batteryLevel", batteryLevel);
        json.put("plugType", plugType);
    }
}
