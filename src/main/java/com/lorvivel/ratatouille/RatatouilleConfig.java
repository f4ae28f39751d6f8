package com.lorvivel.ratatouille;

import org.json.JSONObject;

/**
 * The engine's configuration, as read from the rat_config.json asset.
 */
public class RatatouilleConfig {

    private final JSONObject json;

    public RatatouilleConfig(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    public JSONObject toJson() {
        return json;
    }
}
