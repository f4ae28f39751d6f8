/*
 * Uploads stored engagements. syncEngagements reads up to limit newest rows through
 * EngagementStore, wraps their JSON under "items", posts it to LOGGING_URL and reports through
 * SyncCallback. Success reports a chunk when the batch was full and completion otherwise; failures
 * are logged and reported as onSyncFailed(false). Rows are not deleted here; deleteEngagements
 * removes the id range of a batch the caller passes in.
 */
package com.lorvivel.command;

import android.content.Context;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.sdk.object.BaseResponseData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EngagementSync {

    private static final String LOGGING_URL =
            ApiConfig.SECONDARY_ENDPOINT + "api/logging/user_engagements";


    /**
     * Set by each syncEngagements call and read later in the success listener to choose which
     * callback fires.
     */
    private boolean hasMore;

    public boolean saveEngagement(Context context, EngagementRecord engagementRecord) {
        return EngagementStore.insertEngagement(context, engagementRecord);
    }

    public int deleteEngagements(Context context, List<EngagementRecord> engagements) {
        return EngagementStore.deleteEngagementRange(context, engagements);
    }

    public List<EngagementRecord> loadEngagements(Context context,int limit) {
        return EngagementStore.queryEngagements(context, limit);
    }

    public void syncEngagements(final Context context, final int limit,final SyncCallback callback) {
        List<EngagementRecord> records = loadEngagements(context, limit);
        // With no rows, nothing is sent and completion is reported at once with the empty list.
        if (records.isEmpty()) {
            hasMore = false;
            callback.onSyncCompleted(records);
            return;
        }
        JSONArray array = toJsonArray(records);
        // A full batch means more rows may remain. With limit 50, a batch of 50 rows gives a chunk
        // report and a batch of 30 gives completion.
        hasMore = records.size() >= limit;
        JSONObject meta = new JSONObject();
        try {
            meta.put("items", array);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        // Final copy so the anonymous listener can capture the batch it reports.
        final List<EngagementRecord> engagements = records;
        NetworkRequestWrapper.sendRequest(context, LOGGING_URL, 1,
                meta, "ENGAGEMENTS", new LoginResultListener() {
                    @Override
                    public void onResultSuccess(BaseResponseData baseResponseData, Object o) {
                        if (callback != null) {
                            if (hasMore) {
                                callback.onChunkSyncCompleted(engagements);
                            } else {
                                callback.onSyncCompleted(engagements);
                            }
                        }
                    }

                    @Override
                    public void onResultError(String s, Object o) {
                        Logger.logWithContext(context, Logger.Level.ERROR, Logger.Category.NETWORK, Logger.Type.SYNC, "LorvivelEngagementsCore", "syncEngagements:execute:onResultError", s);
                        if (callback != null) {
                            callback.onSyncFailed(false);
                        }
                    }
                });
    }

    private JSONArray toJsonArray(List<EngagementRecord> engagements) {
        JSONArray array = new JSONArray();
        for (EngagementRecord engagement : engagements) {
            array.put(engagement.toJson());
        }
        return array;
    }

}
