package com.lorvivel.resources.insights;

import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sleep profile read from the "data" object of a response.
 */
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

    /**
     * Missing numeric keys become NaN from optDouble, not 0, and missing times become an empty
     * string. If "data" is absent, everything keeps the Java default: 0.0 and null strings.
     */
    public static SleepProfileData fromJson(JSONObject json) {
        SleepProfileData response = new SleepProfileData(json);
        try {
            JSONObject data = json.getJSONObject("data");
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
     * JSONObject.put rejects NaN with JSONException, so any missing numeric field makes this log
     * and return a partly filled object holding only the keys put before it.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(LENGTH, length);
            json.put(BED_TIME, bedTime);
            json.put(WAKE_UP_TIME, wakeUpTime);
            json.put(DEEP_SLEEP, deepSleep);
            json.put(LIGHT_SLEEP, lightSleep);
            json.put(EFFICIENCY, efficiency);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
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

    /**
     * No newline after the last line, efficiency.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(LENGTH).append(" : " + getLength() + "\n");
        sb.append(BED_TIME).append(" : " + getBedTime() + "\n");
        sb.append(WAKE_UP_TIME).append(" : " + getWakeUpTime() + "\n");
        sb.append(DEEP_SLEEP).append(" : " + getDeepSleep() + "\n");
        sb.append(LIGHT_SLEEP).append(" : " + getLightSleep() + "\n");
        sb.append(EFFICIENCY).append(" : " + getEfficiency());
        return sb.toString();

    }
}
