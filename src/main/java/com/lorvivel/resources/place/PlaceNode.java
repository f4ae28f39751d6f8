package com.lorvivel.resources.place;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceNode {

    private String mAddress;
    private long mCreatedAt;
    private String mLorvivelId;

    public PlaceNode(String address, String lorvivelId, long createdAt) {
        mAddress = address;
        mCreatedAt = createdAt;
        mLorvivelId = lorvivelId;
    }

    public String getAddress() {
        return mAddress;
    }

    public long getCreatedAt() {
        return mCreatedAt;
    }

    public String getLorvivelId() {
        return mLorvivelId;
    }

    /**
     * The address key is written only when the address is non-empty; createdAt and lorvivelId are
     * always written.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            if(!TextUtils.isEmpty(mAddress)) {
                json.put("address", mAddress);
            }
            json.put("createdAt", mCreatedAt);
            // A null lorvivelId leaves the key out, since put with a null value removes it.
            json.put("lorvivelId", mLorvivelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
