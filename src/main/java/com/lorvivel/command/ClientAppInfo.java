/*
 * Parses a client app record from a JSON object into public fields. Each string field is read with
 * optString, and each key-hash entry is wrapped in a KeyHashInfo.
 */
package com.lorvivel.command;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientAppInfo {
    public String lorvivelId;
    public String name;
    public String packageName;
    public String componentName;

    public ArrayList<KeyHashInfo> keyHashes;

    public ClientAppInfo(JSONObject jsonObject) {
        // optString yields an empty string, not null, for a missing key, so these fields are never
        // null after construction.
        lorvivelId = jsonObject.optString("lorvivelId");
        name = jsonObject.optString("name");
        packageName = jsonObject.optString("packageName");
        componentName = jsonObject.optString("componentName");

        // keyHashes stays null when the JSON has no keyHashes array, so callers must tell that
        // case apart from an empty list.
        JSONArray arrayKeyHashes = jsonObject.optJSONArray("keyHashes");
        if (arrayKeyHashes != null) {
            keyHashes = new ArrayList<KeyHashInfo>();

            for(int i=0; i<arrayKeyHashes.length(); i++) {
                JSONObject objectKeyHashes = arrayKeyHashes.optJSONObject(i);
                // Array entries that are not JSON objects are skipped, so the list can be shorter
                // than the array.
                if (objectKeyHashes != null) {
                    keyHashes.add(new KeyHashInfo(objectKeyHashes));
                }
            }
        }
    }

}
