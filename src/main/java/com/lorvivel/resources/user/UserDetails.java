package com.lorvivel.resources.user;

import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details of the user linked to the app, read from the "data" object of a response.
 */
public class UserDetails extends BaseResponseData {

    private static final String LORVIVEL_ID = "lorvivelId";
    private static final String NAME = "name";
    private static final String EMAIL = "email";
    private static final String PHOTO = "photo";

    private String lorvivelId;
    private String name;
    private String email;
    private String photo;

    public UserDetails(Object original) {
        super(original);
    }

    /**
     * Takes a JSONObject or anything whose toString is JSON. Missing keys give ""; without a
     * "data" object or with bad JSON the fields stay null.
     */
    public static UserDetails fromJson(Object json) {
        UserDetails userDetails = new UserDetails(json);
        if (json != null) {
            try {
                JSONObject data = new JSONObject(json.toString()).getJSONObject("data");
                userDetails.lorvivelId = data.optString(LORVIVEL_ID);
                userDetails.name = data.optString(NAME);
                userDetails.email = data.optString(EMAIL);
                userDetails.photo = data.optString(PHOTO);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userDetails;
    }

    public String getLorvivelId() {
        return lorvivelId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoto() {
        return photo;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(LORVIVEL_ID).append(" : " + getLorvivelId() + "\n");
        sb.append(NAME).append(" : " + getName() + "\n");
        sb.append(EMAIL).append(" : " + getEmail() + "\n");
        sb.append(PHOTO).append(" : " + getPhoto());
        return sb.toString();
    }
}
