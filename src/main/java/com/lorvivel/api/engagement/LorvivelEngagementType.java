package com.lorvivel.api.engagement;

/**
 * The kinds of stored engagement: a plain one, or one with a trigger.
 */
public enum LorvivelEngagementType {
    REGULAR, TRIGGER
}
