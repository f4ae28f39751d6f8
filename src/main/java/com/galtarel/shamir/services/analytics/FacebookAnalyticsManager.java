/*
 * Sends app analytics events to Facebook through one lazily created AppEventsLogger held by a
 * shared instance. MixPanelManager's event methods call into this instance, so their events reach
 * both services. The Bundle parameter keys reuse MixPanelManager's property-name constants, so
 * both services see the same keys. Each method fetches the logger first; all but the one-argument
 * sendEvent then build a Bundle from the non-null arguments and log one event.
 */
package com.galtarel.shamir.services.analytics;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.galtarel.shamir.ShamirApplication;

public class FacebookAnalyticsManager {
    /**
     * Built on first use by getAppEventLogger and kept for the life of the instance.
     */
    private AppEventsLogger mAppEventsLogger = null;
    private static FacebookAnalyticsManager msInstance;

    /**
     * Creates the instance on the first call and returns the same object afterwards.
     */
    public static FacebookAnalyticsManager getInstance() {
        if(msInstance == null) {
            msInstance = new FacebookAnalyticsManager();
        }
        return msInstance;
    }

    private AppEventsLogger getAppEventLogger() {
        if (mAppEventsLogger == null) {
            // Takes its context from ShamirApplication, so callers never pass one.
            mAppEventsLogger = AppEventsLogger.newLogger(ShamirApplication.getContext());
        }
        return mAppEventsLogger;
    }

    public void sendEvent(String event){
        mAppEventsLogger = this.getAppEventLogger();
        if (mAppEventsLogger != null) {
            mAppEventsLogger.logEvent(event, null);
        }
    }

    public void sendEvent(String event, String actionName){
        mAppEventsLogger = this.getAppEventLogger();
        if (mAppEventsLogger != null) {
            Bundle params = new Bundle();
            // A null action leaves the Bundle empty, and the empty Bundle is still logged.
            if (actionName != null) {
                params.putString(MixPanelManager.ACTION, actionName);
            }

            mAppEventsLogger.logEvent(event, params);
        }

    }

    public void sendSignUpEvent(String name, String phone, String email, String signTypeUp){
        mAppEventsLogger = this.getAppEventLogger();


        if (mAppEventsLogger != null) {
            Bundle params = new Bundle();
            if (name != null) {
                params.putString(MixPanelManager.NAME, name);
            }
            if (phone != null) {
                params.putString(MixPanelManager.PHONE_NUMBER, phone);
            }
            if (email != null) {
                params.putString(MixPanelManager.EMAIL, email);
            }
            if (signTypeUp != null) {
                params.putString(MixPanelManager.ACTION_SIGN_UP_TYPE, signTypeUp);
            }

            // Logged under the name "sign_up", while MixPanelManager sends the matching event as
            // "Sign Up".
            mAppEventsLogger.logEvent("sign_up", params);
        }
    }

    public void fillQuestionsEvent(String homeScreenTime, String officeScreenTime, String userName){
        mAppEventsLogger = this.getAppEventLogger();

        if (mAppEventsLogger != null) {
            Bundle params = new Bundle();
            if (homeScreenTime != null) {
                params.putString(MixPanelManager.HOME_SCREEN_TIME, homeScreenTime);
            }
            if (officeScreenTime != null) {
                params.putString(MixPanelManager.OFFICE_SCREEN_TIME, officeScreenTime);
            }
            if (userName != null) {
                params.putString(MixPanelManager.NAME, userName);
            }

            mAppEventsLogger.logEvent(MixPanelManager.FILL_QUESTIONS, params);
        }
    }
}
