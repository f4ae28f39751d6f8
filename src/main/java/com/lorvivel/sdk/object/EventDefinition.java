package com.lorvivel.sdk.object;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Definition of an event the platform can detect: its texts, timespans, the permissions that cover
 * it, its predefined params and its params. Stored in the events_definitions and event_params
 * tables.
 */
public class EventDefinition {

    public String mDescription;
    public String mCode;
    public String mName;
    public String mDisplayName;
    public String mThirdBodyNotificationText;
    public String mLorvivelId;
    public String mDefaultNotificationText;
    public String mPushNotificationText;
    public String mEventType;
    public String mParentEventLorvivelId;
    public int mRelevancyTimespan;
    public int mDuplicationAvoidenceTimespan;
    public ArrayList<Permission> mAssociatedPermissions;
    public JSONObject mPredefinedParams;
    public ArrayList<EventParam> mParams;

    /**
     * One param of an event definition, tied to the definition by its code and lorvivel id.
     */
    public static class EventParam {
        public String mEventDefinitionCode;
        public String mEventDefinitionLorvivelId;
        public String mName;
        public String mType;
    }

    public EventDefinition() {
        mAssociatedPermissions = new ArrayList<Permission>();
        mPredefinedParams = new JSONObject();
        mParams = new ArrayList<EventParam>();
    }

    public String getName() {
        return mName;
    }

    /**
     * Returns null when json is null. Missing string keys become "" and missing timespans 0; the
     * lists and the predefined params are never null. Each param takes the definition's code and
     * lorvivel id.
     */
    public static EventDefinition fromJson(JSONObject json) {
        EventDefinition definition = null;
        if (json != null) {
            definition = new EventDefinition();
            definition.mDescription = json.optString("description");
            definition.mCode = json.optString("code");
            definition.mName = json.optString("name");
            definition.mDisplayName = json.optString("displayName");
            definition.mThirdBodyNotificationText = json.optString("thirdBodyNotificationText");
            definition.mLorvivelId = json.optString("lorvivelId");
            definition.mDefaultNotificationText = json.optString("defaultNotificationText");
            definition.mPushNotificationText = json.optString("pushNotificationText");
            definition.mEventType = json.optString("type");
            definition.mParentEventLorvivelId = json.optString("parentEventLorvivelId");
            definition.mRelevancyTimespan = json.optInt("relevancyTimespan");
            definition.mDuplicationAvoidenceTimespan = json.optInt("duplicationAvoidenceTimespan");

            JSONArray permissions = json.optJSONArray("permissions");
            if (permissions != null) {
                for (int i = 0; i < permissions.length(); i++) {
                    Permission permission = Permission.fromJson(permissions.optJSONObject(i));
                    if (permission != null) {
                        definition.mAssociatedPermissions.add(permission);
                    }
                }
            }

            JSONObject predefinedParams = json.optJSONObject("predefinedParams");
            if (predefinedParams != null) {
                definition.mPredefinedParams = predefinedParams;
            }

            JSONArray params = json.optJSONArray("params");
            if (params != null) {
                for (int i = 0; i < params.length(); i++) {
                    JSONObject paramJson = params.optJSONObject(i);
                    if (paramJson != null) {
                        EventParam param = new EventParam();
                        param.mEventDefinitionCode = definition.mCode;
                        param.mEventDefinitionLorvivelId = definition.mLorvivelId;
                        param.mName = paramJson.optString("name");
                        param.mType = paramJson.optString("type");
                        definition.mParams.add(param);
                    }
                }
            }
        }
        return definition;
    }

    /**
     * The same keys fromJson reads.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("description", mDescription);
            json.put("code", mCode);
            json.put("name", mName);
            json.put("displayName", mDisplayName);
            json.put("thirdBodyNotificationText", mThirdBodyNotificationText);
            json.put("lorvivelId", mLorvivelId);
            json.put("defaultNotificationText", mDefaultNotificationText);
            json.put("pushNotificationText", mPushNotificationText);
            json.put("type", mEventType);
            json.put("parentEventLorvivelId", mParentEventLorvivelId);
            json.put("relevancyTimespan", mRelevancyTimespan);
            json.put("duplicationAvoidenceTimespan", mDuplicationAvoidenceTimespan);

            JSONArray permissions = new JSONArray();
            if (mAssociatedPermissions != null) {
                for (Permission permission : mAssociatedPermissions) {
                    permissions.put(permission.toJson());
                }
            }
            json.put("permissions", permissions);

            if (mPredefinedParams != null) {
                json.put("predefinedParams", mPredefinedParams);
            }

            JSONArray params = new JSONArray();
            if (mParams != null) {
                for (EventParam param : mParams) {
                    JSONObject paramJson = new JSONObject();
                    paramJson.put("name", param.mName);
                    paramJson.put("type", param.mType);
                    params.put(paramJson);
                }
            }
            json.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
