package com.lorvivel.ratatouille.channels;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileStepsChannelData extends ChannelData {

    public final long earliestTimestamp;
    public final long latestTimestamp;
    public final int numberOfSteps;
    public final long reportTimestamp;

    public MobileStepsChannelData(long earliestTimestamp, long latestTimestamp, int numberOfSteps, long reportTimestamp) {
        this.earliestTimestamp = earliestTimestamp;
        this.latestTimestamp = latestTimestamp;
        this.numberOfSteps = numberOfSteps;
        this.reportTimestamp = reportTimestamp;
    }

    @Override
    protected void fillJson(JSONObject json) throws JSONException {
        json.put("earliestTimestamp", earliestTimestamp);
        json.put("latestTimestamp", latestTimestamp);
        json.put("numberOfSteps", numberOfSteps);
        json.put("reportTimestamp", reportTimestamp);
    }
}
