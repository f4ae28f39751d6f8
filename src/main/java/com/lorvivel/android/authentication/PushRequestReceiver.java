/*
 * Handles the retry alarm on systems older than Lollipop. When the alarm broadcast carries a
 * non-empty request code, it arms the next, longer alarm and then sends one push request through
 * AuthenticateManager, only logging the answer. Arming before sending keeps the retry chain going.
 * Once the round has finished or expired, sendAuthPushRequest cancels the alarm that was just
 * armed.
 */
package com.lorvivel.android.authentication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.command.LoginResultListener;

public class PushRequestReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String ACTION_ALARM_RETRY_PUSH_REQUEST = "action.alarm.retry_push_request";
        // Other actions, and missing or empty codes, are ignored. This also ends the chain,
        // because no new alarm is armed.
        if (ACTION_ALARM_RETRY_PUSH_REQUEST.equals(intent.getAction())) {
            if (intent.hasExtra("REQUEST_CODE")) {
                final String pushRequestCode = intent.getStringExtra("REQUEST_CODE");
                if (!TextUtils.isEmpty(pushRequestCode)) {
                    // Uses the manager's stored request code for the next alarm, not the one from
                    // this intent.
                    AuthenticateManager.getInstance().scheduleAlarmRequest(context.getApplicationContext());
                    AuthenticateManager.getInstance().sendAuthPushRequest(context, pushRequestCode, new LoginResultListener() {
                        @Override
                        public void onResultSuccess(BaseResponseData baseResponseData, Object sender) {
                            Logger.log(context, Logger.Level.INFO, Logger.Category.AUTHENTICATION,
                                    Logger.Type.CALLBACK, "PushRequestReceiver", "sendPushRequest()", "Success");
                        }

                        @Override
                        public void onResultError(String error, Object sender) {
                            Logger.log(context, Logger.Level.ERROR, Logger.Category.AUTHENTICATION,
                                    Logger.Type.CALLBACK, "PushRequestReceiver", "sendPushRequest()", "Faield: " + error);
                        }
                    });
                }
            }
        }
    }
}
