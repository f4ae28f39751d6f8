package com.lorvivel.standalonesdk.engagement;

import com.lorvivel.standalonesdk.events.LorvivelEvent;

/**
 * EngagementTrigger reflects an event which caused the engagement to appear on screen for the user.
 * You may send data of the correct trigger in order to allow smarter data segmentation on the backend.
 * If the engagement wasn't triggered by an event, null may be passed to {@link LorvivelEngagements#tagEngagement(android.content.Context, String, EngagementAction, String, EngagementTrigger)}.
 */

public class EngagementTrigger {

    /**
     * Always "event"; no constructor or setter changes it.
     */
    private String mType = "event";
    private String mName;
    private String mLorvivelId;

    /**
     * Creates an instance of the data to represent an engagement trigger.
     *
     * @param name name of the trigger.
     * @param lorvivelId lorvivel's id of with the trigger.
     */
    public EngagementTrigger(String name, String lorvivelId) {
        mName = name;
        mLorvivelId = lorvivelId;
    }

    /**
     * Copies name and id from the event, which are null if the event JSON had no "event" object; a
     * null triggerEvent throws NullPointerException.
     */
    public EngagementTrigger(LorvivelEvent triggerEvent) {
        mName = triggerEvent.getEventName();
        mLorvivelId = triggerEvent.getLorvivelId();
    }

    /**
     * The name of the trigger.
     *
     * @return name of the trigger.
     */
    public String getName() {
        return mName;
    }

    /**
     * The type of the trigger.
     *
     * @return type of the trigger.
     */
    public String getType() {
        return mType;
    }

    /**
     * related Lorvivel id for the trigger.
     *
     * @return lorvivel id.
     */
    public String getLorvivelId() {
        return mLorvivelId;
    }
}
