package com.lorvivel.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lorvivel.command.SendPushRegistrationIdCommand;

/**
 * Keeps the push registration id the server has accepted, and sends a new one to the server
 * (command 27) when it differs from the stored one.
 */
public class GcmRegistrationStore {

    private static final String PREFS = "lorvivel_push_registration";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    /**
     * Stored only after the server accepted the id.
     */
    public static void saveRegistrationId(Context context, String registrationId) {
        getPreferences(context).edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
    }

    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(KEY_REGISTRATION_ID, null);
    }

    public void registerToken(Context context, String token) {
        if (TextUtils.isEmpty(token) || token.equals(getRegistrationId(context))) {
            return;
        }
        SendPushRegistrationIdCommand.enqueue(context.getApplicationContext(), context.getPackageName(), token);
    }

    public void registerWithToken(Activity activity, String token) {
        registerToken(activity.getApplicationContext(), token);
    }

    public void register(Activity activity, String token) {
        registerToken(activity.getApplicationContext(), token);
    }

    public void clearRegistration(Context context) {
        getPreferences(context).edit().remove(KEY_REGISTRATION_ID).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
