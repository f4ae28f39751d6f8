package com.lorvivel.resources.user;

import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phone number of the user linked to the app, read from the "data" object of a response.
 */
public class UserPhone extends BaseResponseData {

    private static final String PHONE = "phone";

    private String phone;

    public UserPhone(Object original) {
        super(original);
    }

    /**
     * Takes a JSONObject or anything whose toString is JSON. A missing key gives ""; without a
     * "data" object or with bad JSON the phone stays null.
     */
    public static UserPhone fromJson(Object json) {
        UserPhone userPhone = new UserPhone(json);
        if (json != null) {
            try {
                JSONObject data = new JSONObject(json.toString()).getJSONObject("data");
                userPhone.phone = data.optString(PHONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userPhone;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public String toString() {
        return PHONE + " : " + getPhone();
    }
}
