/*
 * Models a situation snapshot: a timestamp plus optional previous, current and following
 * sub-situations, each a SubSituationData. fromJson reads the timestamp in seconds and stores
 * milliseconds, and toJson divides back to seconds. toString formats the millisecond value through
 * TimeUtils before listing whichever sub-situations are present.
 */
package com.lorvivel.resources.situation;

import com.lorvivel.android.utils.TimeUtils;
import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONException;
import org.json.JSONObject;

public class SituationData extends BaseResponseData {
    // constants
    private static final String SITUATION_TIMESTAMP = "situationTimestamp";
    private static final String CURRENT_SITUATION = "currentSituation";
    private static final String PREVIOUS_SITUATION = "previousSituation";
    private static final String FOLLOWING_SITUATION = "followingSituation";

    // fields
    private long situationTimestamp;
    /**
     * Each of the three stays null when its key is absent, and toJson and toString then skip it.
     */
    private SubSituationData currentSituation;
    private SubSituationData previousSituation;
    private SubSituationData followingSituation;

    public SituationData(Object responseTag) {
        super(responseTag);
    }

    /**
     * Never returns null, and the json itself becomes the response tag. It is re-parsed from its
     * string form, so the fields below are read from a copy. A key that is present but not an
     * object passes null to SubSituationData.fromJson, which still returns an empty instance, so
     * has() alone decides whether a sub-situation is non-null.
     */
    public static SituationData fromJson(JSONObject json) {
        SituationData situationData = new SituationData(json);
        if (null != json) {
            try {
                final JSONObject jsonObject = new JSONObject(json.toString());
                // A missing timestamp gives 0, and a value of 42 is stored as 42000.
                situationData.situationTimestamp = jsonObject.optLong(SITUATION_TIMESTAMP) * 1000;
                if (jsonObject.has(CURRENT_SITUATION)) {
                    situationData.currentSituation = SubSituationData.fromJson(jsonObject.optJSONObject(CURRENT_SITUATION));
                }
                if (jsonObject.has(PREVIOUS_SITUATION)) {
                    situationData.previousSituation = SubSituationData.fromJson(jsonObject.optJSONObject(PREVIOUS_SITUATION));
                }
                if (jsonObject.has(FOLLOWING_SITUATION)) {
                    situationData.followingSituation = SubSituationData.fromJson(jsonObject.optJSONObject(FOLLOWING_SITUATION));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return situationData;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Integer division drops sub-second parts, so 42999 ms is written as 42.
            json.put(SITUATION_TIMESTAMP, situationTimestamp / 1000);
            if (null != previousSituation)
                json.put(PREVIOUS_SITUATION, previousSituation.toJson());
            if (null != currentSituation)
                json.put(CURRENT_SITUATION, currentSituation.toJson());
            if (null != followingSituation)
                json.put(FOLLOWING_SITUATION, followingSituation.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public long getSituationTimestamp() {
        return situationTimestamp;
    }

    public SubSituationData getCurrentSituation() {
        return currentSituation;
    }

    public SubSituationData getPreviousSituation() {
        return previousSituation;
    }

    public SubSituationData getFollowingSituation() {
        return followingSituation;
    }

    @Override
    public String toString() {
        // Only present sub-situations are printed, each under its key name; the following one ends
        // without a trailing newline.
        StringBuilder sb = new StringBuilder();
        sb.append(SITUATION_TIMESTAMP).append(" : " + TimeUtils.formatDateTime(getSituationTimestamp()) + "\n");
        if (null != getPreviousSituation()) {
            sb.append(PREVIOUS_SITUATION + "\n").append(getPreviousSituation().toString() + "\n");
        }
        if (null != getCurrentSituation()) {
            sb.append(CURRENT_SITUATION + "\n").append(getCurrentSituation().toString() + "\n");
        }
        if (null != getFollowingSituation()) {
            sb.append(FOLLOWING_SITUATION + "\n").append(getFollowingSituation().toString());
        }
        return sb.toString();
    }
}
