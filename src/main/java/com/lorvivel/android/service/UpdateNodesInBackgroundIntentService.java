/*
 * Forwards a node update by starting CommandService with command 3 in EXTRA_COMMAND.
 * SyncJobService starts this service when its 230-minute node sync is due, and a null intent does
 * nothing.
 */
package com.lorvivel.android.service;

import android.app.IntentService;
import android.content.Intent;

import com.lorvivel.android.utils.Logger;

public class UpdateNodesInBackgroundIntentService extends IntentService {

    public UpdateNodesInBackgroundIntentService(String name) {
        super(name);
    }

    public UpdateNodesInBackgroundIntentService() {
        super(UpdateNodesInBackgroundIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (getApplicationContext() != null && intent != null) {
            Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.DEFAULT, getClass().getSimpleName(), "onHandleIntent()", null);
            Intent commandService = new Intent(getApplicationContext(), CommandService.class);
            // CommandService reads this int to pick which command to run.
            commandService.putExtra("com.lorvivel.android.EXTRA_COMMAND", 3);
            getApplicationContext().startService(commandService);
        }
    }
}
