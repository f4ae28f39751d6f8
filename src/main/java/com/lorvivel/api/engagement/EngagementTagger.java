package com.lorvivel.api.engagement;

import android.content.Context;
import android.text.TextUtils;

import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.command.BasicEngagement;
import com.lorvivel.command.EngagementStore;
import com.lorvivel.command.TriggerEngagement;
import com.lorvivel.standalonesdk.engagement.EngagementAction;
import com.lorvivel.standalonesdk.engagement.EngagementTrigger;
import com.lorvivel.standalonesdk.engagement.LorvivelEngagements;

/**
 * Stores an engagement the app tags; EngagementSyncManager uploads the stored ones.
 */
public class EngagementTagger {

    /**
     * @return LorvivelEngagements.SUCCESS, or ERROR_MANDATORY_PARAM when the use case or the action
     * is missing.
     */
    public static int tagEngagement(Context context, String useCase, EngagementAction action, String activityId, EngagementTrigger trigger) {
        if (TextUtils.isEmpty(useCase) || action == null) {
            return LorvivelEngagements.ERROR_MANDATORY_PARAM;
        }

        BasicEngagement engagement;
        if (trigger != null) {
            TriggerEngagement triggerEngagement = new TriggerEngagement();
            triggerEngagement.setTrigger(trigger);
            engagement = triggerEngagement;
        } else {
            engagement = new BasicEngagement();
        }
        engagement.setFeatureName(useCase);
        engagement.setAction(action.name());
        engagement.setValue(activityId);
        engagement.setSdkVersion(DeviceUtils.getSdkVersionName());
        engagement.setAppVersion(DeviceUtils.getAppVersionName(context));

        EngagementStore.insertEngagement(context.getApplicationContext(), engagement);
        return LorvivelEngagements.SUCCESS;
    }
}
