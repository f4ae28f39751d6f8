/*
 * Command that does nothing when run: start, onStart, executeOnline and fillJson have empty
 * bodies, and it needs neither network nor location while reporting itself repeatable.
 */
package com.lorvivel.command;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class IdleCommand extends ServiceCommand {

    public IdleCommand(final Context context, final Intent intent) {
        super(context, intent);
    }

    public IdleCommand(final Context context,final JSONObject jsonObject) {
        super(context, jsonObject);
    }

    /**
     * Empty body, so calling it neither builds nor queues a command.
     */
    public static void start(final Context context) {


    }

    @Override
    public synchronized void onStart() {


    }

    @Override
    public void executeOnline() {
    }

    @Override
    protected void fillJson(JSONObject jsonObject) throws JSONException {
    }

    @Override
    public boolean requiresNetwork() {
        return false;
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public boolean needsLocation() {
        return false;
    }
}
