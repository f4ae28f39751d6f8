/*
 * Provides one lazily created tracker through which callers report errors, events and screen
 * views. The event overloads (trackEvent, trackCategoryEvent, trackFlowEvent, trackScreen) all go
 * through reportEventWithDetails, which forwards to reportEventFull with a null url, so
 * reportEventFull is the single point where every event call ends up.
 */
package com.lorvivel.android.utils;

import android.content.Context;

public class AnalyticsTracker {

    private static AnalyticsTracker instance;

    private AnalyticsTracker() {
    }

    /**
     * The first caller creates the instance, and every later call returns that same object.
     */
    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public void start(final Context context) {
    }

    public void reportError(final Context context, final String error) {
    }

    /**
     * Forwards to reportEventFull with a null url, so events reported without a url and those with
     * one share one entry point.
     */
    public void reportEventWithDetails(Context context, String eventCategory, String eventAction, String eventLabel) {
        reportEventFull(context, eventCategory, eventAction, eventLabel, null);
    }

    public void reportEventFull(final Context context, final String eventCategory, final String eventAction, final String eventLabel, final String url) {
    }

    public void reportError(Context context, String error, String details) {
    }

    public void trackEvent(Context context, String eventCategory, String eventAction, String eventLabel) {
        reportEventWithDetails(context, eventCategory, eventAction, eventLabel);
    }

    /**
     * The two-argument form passes a null label.
     */
    public void trackEvent(Context context, String eventCategory, String eventAction) {
        reportEventWithDetails(context, eventCategory, eventAction, null);
    }

    public void trackCategoryEvent(Context context, String eventCategory, String eventAction, String eventLabel) {
        reportEventWithDetails(context, eventCategory, eventAction, eventLabel);
    }

    public void trackFlowEvent(Context context, String eventCategory, String eventAction, String eventLabel) {
        reportEventWithDetails(context, eventCategory, eventAction, eventLabel);
    }

    /**
     * Screen views are sent as events with the fixed category "Screen", the screen name as action
     * and no label. For example, trackScreen(ctx, "Home") reaches reportEventFull(ctx, "Screen",
     * "Home", null, null).
     */
    public void trackScreen(Context context, String screenName) {
        reportEventWithDetails(context, "Screen", screenName, null);
    }
}
