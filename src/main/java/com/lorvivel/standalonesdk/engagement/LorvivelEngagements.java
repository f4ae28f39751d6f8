package com.lorvivel.standalonesdk.engagement;

import android.content.Context;

import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.api.engagement.EngagementTagger;

/**
 * Return codes: 0 success, -1 missing mandatory parameter, -2 not logged in.
 */
public class LorvivelEngagements {

    public static final int SUCCESS = 0;
    public static final int ERROR_MANDATORY_PARAM = -1;
    public static final int ERROR_CLIENT_NOT_LOGGED_IN = -2;

    /**
     * Tags the action taken by the user on the engagement, without providing a trigger as to when this engagement was triggered.
     *
     * @param applicationContext the application context.
     * @param usecaseID          the use case of the engagement to tag.
     * @param action             the action taken by the user on that engagement.
     * @return result of the action. See return values of the same function with EngagementTrigger.
     */
    public static int tagEngagement(Context applicationContext, String usecaseID, EngagementAction action) {
        // Passes null for both activityId and trigger, the same as calling the full overload
        // without them.
        return tagEngagement(applicationContext, usecaseID, action, null, null);
    }

    /**
     * Tags the action taken by the user on the engagement. given the triggering event. Should be called after proper authentication is performed.
     *
     * @param applicationContext context of the app.
     * @param usecaseID          the use case of the engagement.
     * @param action             {@link EngagementAction} taken by the user. null values will cause the cal to fail.
     * @param activityId         the id of the activity feed item leading to the engagement. send null if not applicable.
     * @param eventTrigger       optional trigger which caused this engagement to open, send null if not needed.
     * @return 0 is OK.
     * -1 is mandatory params failure.
     * -2 is auth failure.
     */
    public static int tagEngagement(Context applicationContext, String usecaseID, EngagementAction action, String activityId, EngagementTrigger eventTrigger) {

        // The login check runs first, so a logged-out client gets -2 even when the parameters are
        // invalid.
        if (!NetworkUtils.isAuthenticated(applicationContext.getApplicationContext())) {
            return ERROR_CLIENT_NOT_LOGGED_IN;
        }

        // Any validation and its ERROR_MANDATORY_PARAM result come from EngagementTagger, which
        // also receives the original context.
        return EngagementTagger.tagEngagement(applicationContext, usecaseID, action, activityId, eventTrigger);
    }

}
