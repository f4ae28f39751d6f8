/*
 * Parses a progressive situation response and reports its inner data when the status is 200, 201
 * or 204.
 */
package com.lorvivel.command;

import com.lorvivel.resources.situation.ProgressiveSituationData;

public class SituationListener extends BaseListener {

    public SituationListener(LoginResultListener resultListener, Object tag) {
        super(resultListener, tag);
    }

    @Override
    public void onResponse(Object o) {
        ProgressiveSituationData data = ProgressiveSituationData.fromJson(o);
        if (isSuccessStatus(data.getStatusCode())) {
            // Reports the inner payload, not the wrapper that carried the status.
            notifySuccess(data.getData());
        } else {
            notifyError("Error fetching user details");
        }
    }

}
