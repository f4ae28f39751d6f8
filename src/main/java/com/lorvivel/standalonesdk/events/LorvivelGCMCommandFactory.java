package com.lorvivel.standalonesdk.events;

import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for command detection of push from GCM
 */
public class LorvivelGCMCommandFactory {

    /**
     * Lazy singleton without synchronization, so concurrent first calls may each create an
     * instance.
     */
    private static LorvivelGCMCommandFactory sInstance;


    /**
     * Get the Singleton instance.
     */
    public static LorvivelGCMCommandFactory getInstance() {
        if (sInstance == null) {
            sInstance = new LorvivelGCMCommandFactory();
        }
        return sInstance;
    }

    /**
     * command detection of push from GCM
     *
     * @param intent the GCM push intent
     * @return true if it is lorvivel event push
     */
    public boolean isLorvivelEvent(Intent intent) {
        String pushType = intent.getStringExtra("pushType");
        // Comparison ignores case, so "LORVIVEL_EVENT" also matches.
        return (TextUtils.isEmpty(pushType)) ? false : "lorvivel_event".equalsIgnoreCase(pushType);
    }

    /**
     * the parser push from GCM for LorvivelEvent object
     *
     * @param intent the GCM push intent
     * @return the LorvivelEvent object
     */
    public LorvivelEvent getEvent(Intent intent) {
        LorvivelEvent event = null;
        String pushData = intent.getStringExtra("pushData");
        if (!TextUtils.isEmpty(pushData)) {
            JSONObject jsonObject = null;
            try {
                // Malformed JSON gives no event.
                jsonObject = new JSONObject(pushData);
                event = new LorvivelEvent(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return event;
    }
}
