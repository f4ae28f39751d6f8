/*
 * Wraps an activity recognition manager as a repeatable service command that needs neither network
 * nor location. The Intent constructor builds the manager with this command as its callback and
 * initializes it at once. onStart then starts it, and when the manager reports a connection,
 * onConnected asks it for updates, so the three calls run in that order. A static helper uses
 * stored sample and request times to decide whether to send the service a restart command.
 */
package com.lorvivel.command;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.gms.ActivityRecognitionCallbacks;
import com.lorvivel.gms.ActivityRecognitionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This command drives the activity recognition manager.
 */
public class ActivityRegistrationCommand extends ServiceCommand implements ActivityRecognitionCallbacks {

    /**
     * Created by the Intent constructor and used by onStart and onConnected.
     */
    private ActivityRecognitionManager activityTracker;

    public ActivityRegistrationCommand(Context context, Intent intent) {
        super(context, intent);
        activityTracker = new ActivityRecognitionManager(this.context.getApplicationContext(), this);
        Logger.log(this.context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.COMMAND, Logger.Type.AR,
                "ActivityRegistrationCommand", "Constructor", "initActivityManager : " + activityTracker.getClass().getSimpleName());
        activityTracker.initialize();
    }

    public ActivityRegistrationCommand(Context context, JSONObject jo) {
        super(context, jo);
    }

    @Override
    public void onStart() {
        activityTracker.start();
    }

    @Override
    public void onConnected(Bundle bundle) {
        activityTracker.requestUpdates();
    }

    /**
     * Both delays are milliseconds measured back from now. A restart needs the last sample to be
     * at least the restart interval old and the last request at least 300000 ms (five minutes)
     * old. For example, stale samples with a request sent four minutes ago give no restart.
     */
    public static void restartActivityIfNecessary(Context context, Class service) {
        long lastRequestTime = Preferences.getInstance(context).getLastRequestTime();
        long now = System.currentTimeMillis();
        long sampleDelay = now - Preferences.getInstance(context).getLastSampleTime();
        long requestDelay = now - lastRequestTime;
        boolean restartNeed = sampleDelay >= Consts.MAX_SAMPLE_INTERVAL_FOR_RESTART && requestDelay >= 300000L;
        String message = String.format("Restart need: %s sample interval: %d request delay: %d", restartNeed, sampleDelay, requestDelay);
        Logger.log(context, Logger.Level.DEBUG, Logger.Category.COMMAND, Logger.Type.AR,
                "ActivityRegistrationCommand", "restartActivityIfNecessary()", message);

        if (restartNeed) {
            // The restart time is stored before the service is started, and the last request time
            // read above is left unchanged.
            Preferences.getInstance(context).setLastRestartTime(now);
            Intent i = new Intent(context, service);
            i.putExtra("com.lorvivel.android.EXTRA_COMMAND", 20);
            context.startService(i);
        }
    }

    @Override
    public boolean requiresNetwork() {
        return false;
    }

    @Override
    public boolean needsLocation() {
        return false;
    }

    /**
     * Writes nothing, so the serialized command holds no fields.
     */
    @Override
    protected void fillJson(JSONObject json) throws JSONException {

    }


    @Override
    public void executeOnline() {

    }

    @Override
    public boolean isRepeatable() {
        return true;
    }
}
