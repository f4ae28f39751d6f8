package com.lorvivel.standalonesdk.service;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galtarel.shamir.R;
import com.galtarel.shamir.services.lorvivel.LorvivelManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lorvivel.command.CoreManager;
import com.lorvivel.command.Preferences;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import server.app.Await;
import server.sdk.Device;
import server.sdk.SdkServer;
import server.sdk.SdkState;

/**
 * For tests of the SDK's public calls: the SDK server replacement, the app's client as
 * LorvivelManager builds it, and a new silent user signed in on the device the way the token push
 * leaves it (SDK token, app token, CoreManager.resetState), once the login syncs are done.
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
        user = state.newUser();
        state.addPushRegistration(user, "device", FirebaseInstanceId.getInstance().getToken(), appUid);
        Preferences.getInstance(app).setLorvivelId(user.lorvivelId);
        Preferences.getInstance(app).setAccessToken(state.issueToken(user, null, null).value);
        Preferences.getInstance(app).setStringValue(appUid, state.issueToken(user, appUid, null).value);
        Set<String> synced = new HashSet<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synced.add(intent.getAction());
            }
        };
        IntentFilter filter = new IntentFilter("com.lorvivel.android.ACTION_EVENT_DEFINITION_DONE");
        filter.addAction("com.lorvivel.android.ACTION_LABELS_DEFINITION_UPDATE");
        app.registerReceiver(receiver, filter);
        CoreManager.getInstance().resetState(app, appUid);
        until(() -> synced.size() == 2);
        app.unregisterReceiver(receiver);
    }

    /**
     * Clears the SDK's singletons (a static field holding an instance of its own class), as a new
     * app process starts with none: tests share one sandbox, and a singleton made in an earlier
     * test holds that test's Application, database and caches.
     */
    public static void freshProcess() {
        ClassLoader loader = SignedIn.class.getClassLoader();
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

    /** Runs the started services and the main looper until the condition holds. */
    static void until(BooleanSupplier condition) {
        Await.until(() -> {
            Device.runStartedServices();
            return condition.getAsBoolean();
        });
    }
}
