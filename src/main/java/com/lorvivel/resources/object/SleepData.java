/*
 * Holds one sleep summary (length, deep and light sleep, efficiency, bed and wake-up times),
 * parses it from JSON and writes it back, with a toString that lists each field on an indented
 * line.
 */
package com.lorvivel.resources.object;

import org.json.JSONException;
import org.json.JSONObject;

public class SleepData {
    private int length;
    private int deepSleep;
    private int lightSleep;
    private double efficiency;
    /**
     * Kept as the raw strings from the JSON, with no time parsing here.
     */
    private String bedTime;
    private String wakeUpTime;

    public SleepData() {

    }

    /**
     * Returns null for a null json, unlike ActivityPlace.fromJson which returns an empty instance,
     * so callers must check the result. Missing keys give 0 for the ints, NaN for efficiency and
     * "" for the time strings.
     */
    public static SleepData fromJson(JSONObject json) {
        SleepData sleepData = null;
        if (null != json) {
            sleepData = new SleepData();
            sleepData.length = json.optInt("length");
            sleepData.deepSleep = json.optInt("deepSleep");
            sleepData.lightSleep = json.optInt("lightSleep");
            sleepData.efficiency = json.optDouble("efficiency");
            sleepData.bedTime = json.optString("bedTime");
            sleepData.wakeUpTime = json.optString("wakeUpTime");
        }
        return sleepData;
    }

    public int getLength() {
        return length;
    }

    public int getDeepSleep() {
        return deepSleep;
    }

    public int getLightSleep() {
        return lightSleep;
    }

    public double getEfficiency() {
        return efficiency;
    }

    public String getBedTime() {
        return bedTime;
    }

    public String getWakeUpTime() {
        return wakeUpTime;
    }

    /**
     * Uses the same keys as fromJson; a put failure is printed and the object built so far is
     * returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("length", length);
            json.put("deepSleep", deepSleep);
            json.put("lightSleep", lightSleep);
            // A NaN efficiency would make put throw, so it is left out of the output instead.
            if (!Double.isNaN(efficiency)) {
                json.put("efficiency", efficiency);
            }
            json.put("bedTime", bedTime);
            json.put("wakeUpTime", wakeUpTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("    ").append("length").append(" : " + getLength() + "\n");
        sb.append("    ").append("deepSleep").append(" : " + getDeepSleep() + "\n");
        sb.append("    ").append("lightSleep").append(" : " + getLightSleep() + "\n");
        sb.append("    ").append("efficiency").append(" : " + getEfficiency() + "\n");
        sb.append("    ").append("bedTime").append(" : " + getBedTime() + "\n");
        sb.append("    ").append("wakeUpTime").append(" : " + getWakeUpTime() + "\n");
        return sb.toString();
    }
}
