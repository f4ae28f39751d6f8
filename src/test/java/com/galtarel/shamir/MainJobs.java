package com.galtarel.shamir;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.TokenResponse;
import com.galtarel.shamir.services.services.LocationService;
import com.galtarel.shamir.ui.activities.MainActivity;
import com.galtarel.shamir.utils.SecurePreferences;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.app.AppServer;
import server.app.Await;

/** For the main, report, schedule and store jobs' tests: a signed-up user at the app server replacement, a location fix, the main screen. */
public final class MainJobs {

    /** Empty storage, then a new user signed up through the app's client; its token is stored. */
    public static void signUp(String email) throws Exception {
        AppServer.ensureStarted();
        SecurePreferences.getInstance().clearSecureSharedPreferences();
        final boolean[] done = {false};
        RequestsManager.getInstance().signUp("secret-1", email, "Dana", 0, "EMAIL", new OnRequestManagerResponseListener<TokenResponse>() {
            @Override public void onRequestSucceed(TokenResponse result) { done[0] = true; }
            @Override public void onRequestFailed(String reason) { }
            @Override public void onInvalidToken() { }
        });
        Await.until(() -> done[0]);
    }

    /** GPS on with a fix at the point, location granted; the app's LocationService, run as the host runs it, takes the fix. */
    public static void locationFix(double latitude, double longitude, Intent serviceIntent) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Robolectric.buildService(LocationService.class, serviceIntent != null ? serviceIntent : new Intent(app, LocationService.class))
                .create().startCommand(0, 1);
        Await.until(() -> sameFix(fix));
    }

    /** The last intent that started the service, among all the services started so far. */
    public static Intent startedService(Class<?> service) {
        Intent found = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            found = service.getName().equals(intent.getComponent().getClassName()) ? intent : found;
        }
        return found;
    }

    private static boolean sameFix(Location fix) {
        Location current = ShamirApplication.getInstance().getCurrentLocation();
        return current != null && current.getLatitude() == fix.getLatitude() && current.getLongitude() == fix.getLongitude();
    }

    /** The main screen as the launcher starts it for a returning user, once its data is saved and shown. */
    public static ActivityController<MainActivity> startMain(Intent intent) throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Await.until(() -> main.get().findViewById(R.id.loading_view).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    public static View firstRow(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.container);
        RecyclerView list = pager.getChildAt(pager.getCurrentItem()).findViewById(R.id.data_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(0);
    }

    public static String firstRowType(MainActivity main) {
        return ((TextView) firstRow(main).findViewById(R.id.tvBarType)).getText().toString();
    }

    /** Clicks the view of the dialog shown under the tag, after checking the dialog's type; then lets the main looper run for the time. */
    public static void click(MainActivity main, String tag, Class<?> type, int view, long thenMillis) {
        assertEquals(type, main.getSupportFragmentManager().findFragmentByTag(tag).getClass());
        main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(view).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(thenMillis));
    }

}
