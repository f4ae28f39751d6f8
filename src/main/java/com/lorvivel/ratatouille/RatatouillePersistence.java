package com.lorvivel.ratatouille;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The engine's saved state, kept as JSON between runs (RatatouilleLoggingTable stores it).
 */
public class RatatouillePersistence {

    private final JSONObject json;

    public RatatouillePersistence() {
        this.json = new JSONObject();
    }

    public RatatouillePersistence(String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    public RatatouillePersistence(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    public JSONObject toJson() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
