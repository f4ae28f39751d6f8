/*
 * Wraps a response tag whose string form is JSON holding a status, a timestamp and a nested
 * situation object, which is parsed into SituationData.
 */
package com.lorvivel.resources.situation;

import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgressiveSituationData extends BaseResponseData {

    // fields
    private String status;
    private long timestamp;
    private SituationData data;

    public ProgressiveSituationData(Object tag) {
        super(tag);
    }

    /**
     * The tag always reaches the base class, even when parsing fails. A missing data key makes
     * getJSONObject throw after status and timestamp are set, so those stay and getData returns
     * null. An unparsable tag leaves every field at its default.
     */
    public static ProgressiveSituationData fromJson(Object tag) {
        ProgressiveSituationData situationData = new ProgressiveSituationData(tag);
        try {
            if (tag != null) {
                final JSONObject json = new JSONObject(tag.toString());
                situationData.status = json.has("status") ? json.getString("status") : "";
                situationData.timestamp = json.has("timestamp") ? json.getLong("timestamp") : 0;
                situationData.data = SituationData.fromJson(json.getJSONObject("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return situationData;
    }

    public SituationData getData() {
        return data;
    }

}
