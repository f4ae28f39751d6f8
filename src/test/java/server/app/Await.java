package server.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.utils.SecurePreferences;

import java.util.function.BooleanSupplier;

/** For tests against the server replacements: runs the main looper until a condition holds (10 s at most). */
public final class Await {

    private Await() {
    }

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app server replacement, makes the account and logs in through the app's RequestsManager. */
    public static AppUser loggedIn(String email, String password, String name) {
        AppServer.ensureStarted();
        SecurePreferences.getInstance().clearSecureSharedPreferences(); // a process-wide singleton: start from empty storage
        AppUser user = AppServer.createAccount(email, password, name);
        RequestsManager.getInstance().login(password, email, null);
        until(() -> SecurePreferences.getInstance().getToken() != null);
        return user;
    }
}
