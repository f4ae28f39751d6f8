/*
 * Runs on a background worker thread for each queued intent, logs the call, then asks the activity
 * and location registration commands to restart their updates if necessary, with CommandService as
 * the service class they act through.
 */
package com.lorvivel.android.service;

import android.app.IntentService;
import android.content.Intent;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.command.ActivityRegistrationCommand;
import com.lorvivel.command.LocationRegistrationCommand;

public class ActivityLocationWatchdogIntentService extends IntentService {


    /**
     * Lets a caller choose the worker thread name. The no-argument constructor below uses the
     * class's simple name, and the system needs that constructor to create the service itself.
     */
    public ActivityLocationWatchdogIntentService(String name) {
        super(name);
    }

    public ActivityLocationWatchdogIntentService() {
        super(ActivityLocationWatchdogIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.LOCATION, this.getClass().getSimpleName(), "onHandleIntent()", null);
        ActivityRegistrationCommand.restartActivityIfNecessary(this, CommandService.class);
        LocationRegistrationCommand.restartLocationIfNecessary(this, CommandService.class);
    }
}
