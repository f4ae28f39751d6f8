package com.lorvivel.android.service;

import android.app.IntentService;
import android.content.Intent;

import com.lorvivel.android.utils.Logger;

/**
 * Alarm target (before Lollipop) of the general tasks: runs command 56 (GeneralCommands) in
 * CommandService.
 */
public class GeneralTasksIntentService extends IntentService {

    public GeneralTasksIntentService() {
        super(GeneralTasksIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.DEFAULT, getClass().getSimpleName(), "onHandleIntent()", null);
        startGeneralCommands(this);
    }

    static void startGeneralCommands(android.content.Context context) {
        Intent commandService = new Intent(context.getApplicationContext(), CommandService.class);
        commandService.putExtra("com.lorvivel.android.EXTRA_COMMAND", 56);
        context.getApplicationContext().startService(commandService);
    }
}
