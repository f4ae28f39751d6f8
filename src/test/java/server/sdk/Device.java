package server.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.galtarel.shamir.services.lorvivel.LorvivelManager;
import com.lorvivel.command.Preferences;
import com.lorvivel.command.RequestQueueManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import server.app.Await;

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
            freshProcess();
            ReflectionHelpers.setStaticField(LorvivelManager.class, "sInstance", null);
        }
        startedApp = app;
    }

    /**
     * Clears the SDK's singletons (a static field holding an instance of its own class), as a new
     * app process starts with none: tests share one sandbox, and a singleton made in an earlier
     * test holds that test's Application, database and caches.
     */
    public static void freshProcess() {
        RequestQueueManager old = ReflectionHelpers.getStaticField(RequestQueueManager.class, "instance");
        if (old != null) {
            old.getRequestQueue().stop(); // no answer to an earlier test's request reaches this one
        }
        ClassLoader loader = Device.class.getClassLoader();
        try {
            for (URL url : Collections.list(loader.getResources("com/lorvivel"))) {
                if (!"file".equals(url.getProtocol())) continue;
                Path root = Paths.get(url.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root.resolve("com/lorvivel"))) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        String name = root.relativize(file).toString();
                        if (!name.endsWith(".class")) continue;
                        Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader);
                        for (Field field : type.getDeclaredFields()) {
                            int modifiers = field.getModifiers();
                            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == type) {
                                field.setAccessible(true);
                                field.set(null, null);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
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

    /** Started as by start(), empty SDK preferences, then a new user at the SDK server with its access token stored, as after a sign-in. */
    public static SdkState.User signInNewUser() {
        start();
        Application app = RuntimeEnvironment.getApplication();
        Preferences.getInstance(app).getEditor().clear().commit();
        SdkState.User user = SdkServer.state().newUser();
        Preferences.getInstance(app).setAccessToken(SdkServer.state().issueToken(user, null, null).value);
        return user;
    }

    /** Runs the started services and the main looper until the condition holds (10 s at most). */
    public static void until(BooleanSupplier condition) {
        Await.until(() -> {
            runStartedServices();
            return condition.getAsBoolean();
        });
    }
}
