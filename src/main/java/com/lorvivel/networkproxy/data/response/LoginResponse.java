/*
 * Parses a login reply into one of three outcomes recorded in loginState: a phone confirmation
 * token, a phone identification token with an optional phone, or a full user profile. parse reads
 * only the "data" object and picks the outcome by which token key it holds; the nested HumanErrors
 * and UserMetadata parsers fill the profile's "human_errors" and "metadata" parts. Each parser
 * catches JSONException and returns what it read before the failure.
 */
package com.lorvivel.networkproxy.data.response;

import com.lorvivel.android.object.LoginState;
import com.lorvivel.sdk.object.BaseResponseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponse extends BaseResponseData {

    public String name;
    public String email;
    public String photo;
    public String accessToken;
    public String lorvivelId;
    public String createdAt;
    public String updatedAt;
    public String identifyingToken;
    public String phone;
    public String phoneConfirmationToken;
    public UserMetadata metadata;
    public HumanErrors humanErrors;
    public boolean userActivated;
    public String serverTime;
    public String applicationKey;
    public String appName;
    public String appVersion;

    /**
     * Login State
     */
    public LoginState loginState;

    public LoginResponse(Object jsonObject) {
        super(jsonObject);
        // loginState stays NotDefined when parse gets null, text that is not JSON, or a reply
        // whose "data" is missing or not an object.
        loginState = LoginState.NotDefined;
    }

    public static LoginResponse parse(Object object) {
        LoginResponse loginResponse = new LoginResponse(object);
        try {
            if (object != null) {
                JSONObject json = new JSONObject(object.toString());
                if (json.has("data")) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        // The checks run in order, so data holding both phoneConfirmationToken and
                        // identifyingToken gives PhoneConfirmation with identifyingToken null. The
                        // state is set before the token is read, so a read that throws leaves the
                        // state chosen but the token null.
                        if (data.has("phoneConfirmationToken")) {
                            loginResponse.loginState = LoginState.PhoneConfirmation;
                            loginResponse.phoneConfirmationToken = data.getString("phoneConfirmationToken");
                        } else if (data.has("identifyingToken")) {
                            loginResponse.loginState = LoginState.IdentifyPhone;
                            loginResponse.identifyingToken = data.getString("identifyingToken");
                            // phone is null both when the key is absent and when it holds JSON
                            // null, unlike the profile fields below, which default to "".
                            loginResponse.phone = data.has("phone") && !data.isNull("phone") ? data.getString("phone") : null;
                        } else {
                            loginResponse.loginState = LoginState.Normal;
                            // Fields are read one by one, so a value that fails to convert stops
                            // parsing there, leaving it and later fields at their defaults (null,
                            // or false for userActivated).
                            loginResponse.name = data.has("name") ? data.getString("name") : "";
                            loginResponse.email = data.has("email") ? data.getString("email") : "";
                            loginResponse.photo = data.has("photo") ? data.getString("photo") : "";
                            loginResponse.accessToken = data.has("accessToken") ? data.getString("accessToken") : "";
                            loginResponse.lorvivelId = data.has("lorvivelId") ? data.getString("lorvivelId") : "";
                            loginResponse.createdAt = data.has("createdAt") ? data.getString("createdAt") : "";
                            loginResponse.updatedAt = data.has("updatedAt") ? data.getString("updatedAt") : "";
                            loginResponse.serverTime = data.has("serverTime") ? data.getString("serverTime") : "";
                            loginResponse.applicationKey = data.has("applicationKey") ? data.getString("applicationKey") : "";
                            loginResponse.appName = data.has("appName") ? data.getString("appName") : "";
                            loginResponse.appVersion = data.has("appVersion") ? data.getString("appVersion") : "";
                            // humanErrors and metadata are null when their keys are absent, but an
                            // empty holder when the key is present with no list inside.
                            loginResponse.humanErrors = data.has("human_errors") ? HumanErrors.parse(data.getJSONObject("human_errors")) : null;
                            // False unless the key is present and reads as true.
                            loginResponse.userActivated = data.has("userActivated") && data.getBoolean("userActivated") ? true : false;
                            loginResponse.metadata = data.has("metadata") ? UserMetadata.parse(data.getJSONObject("metadata")) : null;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return loginResponse;
    }

    public static class HumanErrors {

        public ArrayList<String> emails;

        public static HumanErrors parse(JSONObject data) {
            HumanErrors errors = new HumanErrors();
            errors.emails = new ArrayList<String>();
            if (data != null) {
                try {
                    // An absent "email" gives an empty list; emails is never null, even for a null
                    // data object.
                    JSONArray arr = data.has("email") ? data.getJSONArray("email") : new JSONArray();
                    if (arr != null) {
                        for (int i=0; i<arr.length(); i++) {
                            String email = arr.getString(i);
                            errors.emails.add(email);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return errors;
        }
    }

    public static class UserMetadata {

        public ArrayList<String> communicationInterests;

        /**
         * Takes any object and reparses its toString form, so it accepts the JSONObject passed
         * from parse; communicationInterests is empty, never null, when the key is absent or data
         * is null.
         */
        public static UserMetadata parse(Object data) {
            UserMetadata metadata = new UserMetadata();
            metadata.communicationInterests = new ArrayList<String>();
            if (data != null) {
                try {
                    JSONObject obj = new JSONObject(data.toString());
                    JSONArray array = obj.has("communicationInterests") ? obj.getJSONArray("communicationInterests") : null;
                    if (array != null && array.length() > 0) {
                        for (int i=0; i<array.length(); i++) {
                            metadata.communicationInterests.add(array.getString(i));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return metadata;
        }
    }
}
