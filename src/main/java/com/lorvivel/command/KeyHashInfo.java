/*
 * Holds one key-hash entry read from JSON: its value and its lorvivelId.
 */
package com.lorvivel.command;

import org.json.JSONObject;

public class KeyHashInfo {
    public String value;
    public String lorvivelId;

    public KeyHashInfo(JSONObject jsonObject) {
        // A null object leaves both fields null.
        if (jsonObject != null) {
            value = jsonObject.optString("value");
            lorvivelId = jsonObject.optString("lorvivelId");
        }
    }
}
