// Stand-in for Firebase's FirebaseApp (com.google.firebase): the default app of this process,
// holding the application context and options that the push stand-ins use.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final Context applicationContext;
    private final FirebaseOptions options;

    private FirebaseApp(Context applicationContext, FirebaseOptions options) {
        this.applicationContext = applicationContext;
        this.options = options;
    }

    /**
     * The default app. When none was initialized for the running application, it is made from
     * the application's resources, as the platform's init provider does at process start; throws
     * IllegalStateException only when no application is running.
     */
    public static synchronized FirebaseApp getInstance() {
        Context running = running();
        if (!isCurrent(defaultApp) && running != null) {
            defaultApp = new FirebaseApp(running, FirebaseOptions.fromResource(running));
        }
        if (!isCurrent(defaultApp)) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return defaultApp;
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        if (isCurrent(defaultApp)) {
            throw new IllegalStateException("FirebaseApp name [DEFAULT] already exists!");
        }
        Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        defaultApp = new FirebaseApp(applicationContext, options);
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public FirebaseOptions getOptions() {
        return options;
    }

    /**
     * An app made for an application object that is no longer the running one (a new process
     * image, as each Robolectric test has) does not count.
     */
    private static boolean isCurrent(FirebaseApp app) {
        if (app == null) {
            return false;
        }
        Context running = running();
        return running == null || running == app.applicationContext;
    }

    /** The running application, or null when there is none (or it can't be had). */
    private static Context running() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
