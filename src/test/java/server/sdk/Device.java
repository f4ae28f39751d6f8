package server.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.galtarel.shamir.services.lorvivel.LorvivelManager;
import com.lorvivel.android.authentication.AuthenticateManager;
import com.lorvivel.android.database.DatabaseHandler;
import com.lorvivel.command.CoreManager;
import com.lorvivel.command.Preferences;
import com.lorvivel.command.RequestQueueManager;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * For tests of the SDK's jobs: a device running the app against the SDK server replacement. start(),
 * called first in a test, starts the server and drops the SDK's and LorvivelManager's process-wide
 * singletons left from earlier tests (a new test is a new application, as a new process would be).
 * runStartedServices() does what the system does with the services the app started (Robolectric only
 * records startService): each of the app's own services is created once and handed its intents.
 */
public final class Device {

    private static Application runningApp;
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;

    private Device() {
    }

    private static Application startedApp;

    /** Starts the SDK server replacement; in a new test, forgets the earlier tests' singletons. */
    public static void start() {
        SdkServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        if (startedApp != app) {
            RequestQueueManager old = ReflectionHelpers.getStaticField(RequestQueueManager.class, "instance");
            if (old != null) {
                old.getRequestQueue().stop(); // no answer to an earlier test's request reaches this one
            }
            for (Class<?> singleton : new Class<?>[]{RequestQueueManager.class, Preferences.class, DatabaseHandler.class,
                    AuthenticateManager.class, CoreManager.class}) {
                ReflectionHelpers.setStaticField(singleton, "instance", null);
            }
            ReflectionHelpers.setStaticField(LorvivelManager.class, "sInstance", null);
        }
        startedApp = app;
    }

    /** Runs the services started since the last call; true when there was one. */
    public static boolean runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        if (app != runningApp) {
            runningApp = app;
            services.clear();
        }
        boolean ran = false;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
                continue;
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            try {
                if (service == null) {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                    services.put(name, service);
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            service.withIntent(intent).startCommand(0, ++startId);
            ran = true;
        }
        return ran;
    }
}
