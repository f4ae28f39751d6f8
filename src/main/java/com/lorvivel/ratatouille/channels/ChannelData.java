package com.lorvivel.ratatouille.channels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One update of a channel. Times are in seconds.
 */
public abstract class ChannelData {

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            fillJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    protected abstract void fillJson(JSONObject json) throws JSONException;
}
