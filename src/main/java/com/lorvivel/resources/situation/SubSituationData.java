/*
 * Holds one sub-situation: its state and activity strings, a start timestamp and an optional
 * SubPlace. fromJson and toJson share key names from the private getters, and toString lists each
 * value on an indented line, formatting the timestamp through TimeUtils.
 */
package com.lorvivel.resources.situation;

import com.lorvivel.android.utils.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SubSituationData {
    // constants
    private static String getStartTimestampString() {
        return "startTimestamp";
    }

    private static String getStateString() {
        return "state";
    }

    private static String getActivityString() {
        return "activity";
    }

    private static String getPlaceString() {
        return "place";
    }

    // fields
    private String state;
    private String activity;
    private long startTimestamp;
    private SubPlace place;

    /**
     * Never returns null: a null json gives an instance with null strings, a zero timestamp and no
     * place. The value kept in startTimestamp is the plain JSON number, which toString scales by
     * 1000 for display.
     */
    public static SubSituationData fromJson(JSONObject json) {
        SubSituationData subSituationData = new SubSituationData();
        if (null != json) {
            try {
                final JSONObject jsonObject = new JSONObject(json.toString());
                subSituationData.startTimestamp = jsonObject.optLong(getStartTimestampString()) * 1000;
                subSituationData.state = jsonObject.optString(getStateString());
                subSituationData.activity = jsonObject.optString(getActivityString());
                subSituationData.startTimestamp = jsonObject.optLong(getStartTimestampString(), 0);
                // A place key that is not an object makes getJSONObject throw; the catch then
                // leaves place null but keeps the fields already read.
                if (jsonObject.has(getPlaceString())) {
                    subSituationData.place = SubPlace.fromJson(jsonObject.getJSONObject(getPlaceString()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return subSituationData;
    }

    /**
     * Writes startTimestamp unscaled, in the same unit fromJson stored. A null state or activity
     * drops its key.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(getStateString(), state);
            json.put(getStartTimestampString(), startTimestamp);
            json.put(getActivityString(), activity);
            if (null != place) {
                json.put(getPlaceString(), place.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getState() {
        return state;
    }

    public String getActivity() {
        return activity;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public SubPlace getPlace() {
        return place;
    }

    @Override
    public String toString() {
        // The timestamp is scaled by 1000 here, matching the millisecond value SituationData
        // passes to the same formatter; a stored 42 is shown as the time at 42000 ms.
        StringBuilder sb = new StringBuilder();
        sb.append("     ").append(getStateString()).append(": " + getState() + "\n")
                .append("     ").append(getActivityString()).append(": " + getActivity() + "\n")
                .append("     ").append(getStartTimestampString()).append(": " + TimeUtils.formatDateTime(getStartTimestamp() * 1000));
        if (null != getPlace()) {
            sb.append("\n     ").append(getPlaceString()).append(": " + getPlace());
        }
        return sb.toString();
    }
}
