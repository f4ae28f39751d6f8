package com.lorvivel.api.engagement;

import com.lorvivel.command.BasicEngagement;
import com.lorvivel.command.EngagementRecord;
import com.lorvivel.command.TriggerEngagement;

/**
 * Creates an empty engagement record of the given type.
 */
public class EngagementFactory {

    public EngagementRecord create(LorvivelEngagementType type) {
        switch (type) {
            case TRIGGER:
                return new TriggerEngagement();
            case REGULAR:
            default:
                return new BasicEngagement();
        }
    }
}
