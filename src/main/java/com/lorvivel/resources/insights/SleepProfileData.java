/*
 * Parses a sleep profile response, whose fields sit under "data", into a length, bed and wake-up
 * times as strings, and deep sleep, light sleep and efficiency as doubles. It can write them back
 * as flat JSON or as key : value text.
 */
package com.lorvivel.resources.insights;

import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONException;
import org.json.JSONObject;

public class SleepProfileData extends BaseResponseData {

    private static final String LENGTH = "length";
    private static final String BED_TIME = "bedTime";
    private static final String WAKE_UP_TIME = "wakeUpTime";
    private static final String DEEP_SLEEP = "deepSleep";
    private static final String LIGHT_SLEEP = "lightSleep";
    private static final String EFFICIENCY = "efficiency";

    private double length;
    private String bedTime;
    private String wakeUpTime;
    private double deepSleep;
    private double lightSleep;
    private double efficiency;

    public SleepProfileData(Object original) {
        super(original);
    }

    public static SleepProfileData fromJson(JSONObject json) {
        SleepProfileData response = new SleepProfileData(json);
        try {
            // A missing data object throws JSONException, which is caught below. That leaves the
            // strings null and the doubles at 0.0, not NaN, so toJson writes those zeros.
            JSONObject data = json.getJSONObject("data");
            // optDouble gives NaN for an absent or non-numeric key, and a numeric string such as
            // "7.5" becomes 7.5. For example, a missing "efficiency" is stored as NaN and shows as
            // NaN in toString.
            response.length = data.optDouble(LENGTH);
            response.bedTime = data.optString(BED_TIME);
            response.wakeUpTime = data.optString(WAKE_UP_TIME);
            response.deepSleep = data.optDouble(DEEP_SLEEP);
            response.lightSleep = data.optDouble(LIGHT_SLEEP);
            response.efficiency = data.optDouble(EFFICIENCY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * JSONObject.put rejects NaN with JSONException, so any missing numeric field (NaN) is left
     * out of the returned object while the other keys are still put.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            putNumber(json, LENGTH, length);
            json.put(BED_TIME, bedTime);
            json.put(WAKE_UP_TIME, wakeUpTime);
            putNumber(json, DEEP_SLEEP, deepSleep);
            putNumber(json, LIGHT_SLEEP, lightSleep);
            putNumber(json, EFFICIENCY, efficiency);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Only NaN is skipped. An infinite value still reaches put, which throws JSONException; that
     * exits toJson's try block, so every key after it stays unset.
     */
    private static void putNumber(JSONObject json, String key, double value) throws JSONException {
        if (!Double.isNaN(value)) {
            json.put(key, value);
        }
    }

    public double getDeepSleep() {
        return deepSleep;
    }

    public double getLightSleep() {
        return lightSleep;
    }

    public double getEfficiency() {
        return efficiency;
    }

    public double getLength() {
        return length;
    }

    public String getBedTime() {
        return bedTime;
    }

    public String getWakeUpTime() {
        return wakeUpTime;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Missing numbers print as NaN here, and the output has no trailing newline.
        sb.append(LENGTH).append(" : " + getLength() + "\n");
        sb.append(BED_TIME).append(" : " + getBedTime() + "\n");
        sb.append(WAKE_UP_TIME).append(" : " + getWakeUpTime() + "\n");
        sb.append(DEEP_SLEEP).append(" : " + getDeepSleep() + "\n");
        sb.append(LIGHT_SLEEP).append(" : " + getLightSleep() + "\n");
        sb.append(EFFICIENCY).append(" : " + getEfficiency());
        return sb.toString();

    }
}
