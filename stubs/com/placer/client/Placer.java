// Stand-in for the Placer location SDK (com.placer.client.Placer), which is not served: it does no
// location work, it only keeps whether it is active, its key and its user id, in the app's
// private preferences.
package com.placer.client;

import android.content.Context;
import android.content.SharedPreferences;

public final class Placer {

    private static final String PREFERENCES = "com.placer.client.stand_in";
    private static final String KEY_ACTIVE = "active";
    private static final String KEY_API_KEY = "key";
    private static final String KEY_USER_ID = "userId";

    private static Context applicationContext;

    private Placer() {
    }

    private static synchronized SharedPreferences preferences(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean isActive(Context context) {
        return preferences(context).getBoolean(KEY_ACTIVE, false);
    }

    public static void activateWithKey(Context context, String key) {
        preferences(context).edit().putBoolean(KEY_ACTIVE, true).putString(KEY_API_KEY, key).apply();
    }

    /** Kept with the state of the last context Placer was called with (none yet: dropped). */
    public static synchronized void setUserId(String userId) {
        if (applicationContext != null) {
            preferences(applicationContext).edit().putString(KEY_USER_ID, userId).apply();
        }
    }

    public static void deactivate(Context context) {
        preferences(context).edit().clear().apply();
    }
}
