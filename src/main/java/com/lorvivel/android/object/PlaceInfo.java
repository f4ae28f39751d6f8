/*
 * Place description mapped to and from JSON and compared by Google id. fromJson and toJson cover
 * name, photoReference, googleId, formattedAddress, customName and the lon and lat coordinates.
 * category, city and country are neither read nor written here.
 */
package com.lorvivel.android.object;

import android.text.TextUtils;

import org.json.JSONObject;

public class PlaceInfo {

    public String name;
    public String photoReference;
    public String googleId;
    public String formattedAddress;
    public String customName;
    public String category;
    public String city;
    public String country;

    public double longitude;
    public double latitude;

    /**
     * Missing strings become "" through optString, not null, and missing or non-numeric
     * coordinates become 0.
     */
    public static PlaceInfo fromJson(JSONObject jsonPlaceInfo) {
        PlaceInfo ret = new PlaceInfo();
        ret.name = jsonPlaceInfo.optString("name");
        ret.photoReference = jsonPlaceInfo.optString("photoReference");
        ret.googleId = jsonPlaceInfo.optString("googleId");
        ret.formattedAddress = jsonPlaceInfo.optString("formattedAddress");
        ret.customName = jsonPlaceInfo.optString("customName");
        ret.longitude = jsonPlaceInfo.optDouble("lon", 0);
        ret.latitude = jsonPlaceInfo.optDouble("lat", 0);
        return ret;
    }

    public JSONObject toJson() {
        JSONObject ret = new JSONObject();
        try {
            ret.put("name", this.name);
            ret.put("photoReference", this.photoReference);
            ret.put("googleId", this.googleId);
            ret.put("formattedAddress", this.formattedAddress);
            ret.put("customName", this.customName);
            ret.put("lon", this.longitude);
            ret.put("lat", this.latitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Two places whose googleIds are both non-empty are equal when the ids match ignoring case. If
     * either id is empty or null, or obj is not a PlaceInfo, only the same instance is equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof PlaceInfo)) {
            return super.equals(obj);
        }
        PlaceInfo rhs = (PlaceInfo) obj;
        if (!TextUtils.isEmpty(rhs.googleId) && !TextUtils.isEmpty(googleId)) {
            return googleId.equalsIgnoreCase(rhs.googleId);
        }
        return super.equals(obj);
    }
}
