package com.lorvivel.resources.device;

import org.json.JSONException;
import org.json.JSONObject;

public class Capability {

    private String lorvivelId;
    private String displayName;
    private String name;
    private String description;
    private String imageUrl;

    public Capability() {
    }

    public Capability(String lorvivelId, String name, String displayName, String description, String imageUrl) {
        this.lorvivelId = lorvivelId;
        this.name = name;
        this.displayName = displayName;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    public String getLorvivelId() {
        return lorvivelId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns null, not a partial object, when any of lorvivelId, displayName, name or description is
     * missing; callers must check for null.
     */
    public static Capability fromJson(JSONObject json) {
        Capability object = new Capability();
        try {
            object.lorvivelId = json.getString("lorvivelId");
            object.displayName = json.getString("displayName");
            object.name = json.getString("name");
            object.description = json.getString("description");
            // The url sits two levels deep, under image.image.url, or is the plain string toJson
            // writes under "image". A missing inner url gives an empty string.
            if (json.has("image")) {
                JSONObject image = json.optJSONObject("image");
                object.imageUrl = image != null ? image.getJSONObject("image").optString("url")
                        : json.getString("image");
            }
        } catch (JSONException e) {
            object = null;
            e.printStackTrace();
        }
        return object;

    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("lorvivelId", lorvivelId);
            json.put("displayName", displayName);
            json.put("name", name);
            json.put("description", description);
            // Writes the flat url under "image", which fromJson reads back as a plain string.
            json.put("image", imageUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Equality is by name only, and a Capability also equals a String holding its name. hashCode
     * is not overridden to match.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null) {
            if (obj instanceof Capability) {
                result = name.equals(((Capability) obj).name);
            } else if (obj instanceof String) {
                result = name.equals(obj);
            }
        }
        return result;
    }
}
