package com.lorvivel.standalonesdk.service;

import android.app.Application;

import com.galtarel.shamir.R;
import com.galtarel.shamir.services.lorvivel.LorvivelManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lorvivel.android.database.EventDefinitionTable;
import com.lorvivel.command.CoreManager;
import com.lorvivel.command.Preferences;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import server.app.Await;
import server.sdk.Device;
import server.sdk.SdkServer;
import server.sdk.SdkState;

/**
 * For tests of the SDK's public calls: the SDK server replacement, the app's client as
 * LorvivelManager builds it, and a new silent user signed in on the device the way the token push
 * leaves it (SDK token, app token, CoreManager.resetState), with the login syncs run.
 */
public final class SignedIn {

    final Application app = RuntimeEnvironment.getApplication();
    final LorvivelApiClient client;
    final SdkState.User user;
    final String appUid;

    SignedIn() {
        freshProcess();
        SdkServer.ensureStarted();
        FirebaseApp.initializeApp(app, FirebaseOptions.fromResource(app));
        LorvivelManager.getInstance().initLorvivelConnection(app);
        client = LorvivelManager.getInstance().getClient();
        appUid = app.getString(R.string.lorvivel_app_uid);
        SdkState state = SdkServer.state();
        state.application(appUid, app.getString(R.string.lorvivel_app_secret));
        user = state.newUser();
        state.addPushRegistration(user, "device", FirebaseInstanceId.getInstance().getToken(), appUid);
        Preferences.getInstance(app).setLorvivelId(user.lorvivelId);
        Preferences.getInstance(app).setAccessToken(state.issueToken(user, null, null).value);
        Preferences.getInstance(app).setStringValue(appUid, state.issueToken(user, appUid, null).value);
        CoreManager.getInstance().resetState(app, appUid);
        until(() -> EventDefinitionTable.getInstance().getEventDefinitionByName(app, "userStartedWalking") != null);
    }

    /**
     * Clears the SDK's singletons (a static field holding an instance of its own class), as a new
     * app process starts with none: tests share one sandbox, and a singleton made in an earlier
     * test holds that test's Application, database and caches.
     */
    public static void freshProcess() {
        ClassLoader loader = SignedIn.class.getClassLoader();
        try {
            Path root = Paths.get(loader.getResource("com/lorvivel").toURI()).getParent().getParent();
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
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the started services and the main looper until the condition holds. */
    static void until(BooleanSupplier condition) {
        Await.until(() -> {
            Device.runStartedServices();
            return condition.getAsBoolean();
        });
    }
}
