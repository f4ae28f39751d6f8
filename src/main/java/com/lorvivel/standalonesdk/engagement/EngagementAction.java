package com.lorvivel.standalonesdk.engagement;

/**
 * EngagementAction reflects an action the application takes relative to any given engagement.
 * Please make sure the action you're sending to represents the truth according to the values defined in this class.
 */
public enum EngagementAction {

    /**
     * The user made an effort to perform a certain action, action includes pushing a button or
     * triggering an event somehow connected to this specific engagement.
     */
    ATTEMPT,

    /**
     * The user has committed an action which leads towards success of this specific engagement.
     */
    SUCCESS,

    /**
     * The user has snoozed the engagement.
     */
    SNOOZED,

    /**
     * The user has closed the engagement.
     * These usually appear in a form of a popup with an 'X' to close.
     */
    CLOSED,

    /**
     * The user has rejected the engagement, usually by choosing the 'NO/CANCEL' button or something in that manner.
     */
    REJECTED,

    /**
     * The user has opted out of the engagement, if supported by the application.
     */
    OPT_OUT

}
