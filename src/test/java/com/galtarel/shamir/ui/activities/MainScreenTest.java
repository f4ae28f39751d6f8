package com.galtarel.shamir.ui.activities;

import static com.galtarel.shamir.MainJobs.click;
import static com.galtarel.shamir.MainJobs.firstRowType;
import static com.galtarel.shamir.MainJobs.signUp;
import static com.galtarel.shamir.MainJobs.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.galtarel.shamir.MainJobs;
import com.galtarel.shamir.R;
import com.galtarel.shamir.services.db.models.RealmBarDataModel;
import com.galtarel.shamir.services.network.responses.getStores.GetStoresItemResponseStoreGeneralData;
import com.galtarel.shamir.services.services.LocationService;
import com.galtarel.shamir.ui.activities.launch.ScheduleExpertActivity;
import com.galtarel.shamir.ui.dialogs.DayOneDialogFragment;
import com.galtarel.shamir.ui.fragments.DataFragment;
import com.galtarel.shamir.ui.dialogs.FiveFirstDaysDialogFragment;
import com.galtarel.shamir.ui.dialogs.GpsDialogFragment;
import com.galtarel.shamir.ui.dialogs.HuaweiDialogFragment;
import com.galtarel.shamir.ui.dialogs.LocationPermissionDialogFragment;
import com.galtarel.shamir.ui.dialogs.NoDataDialogFragment;
import com.galtarel.shamir.ui.dialogs.ReScheduleMeetingDialogFragment;
import com.galtarel.shamir.utils.SecurePreferences;
import com.galtarel.shamir.utils.helpers.RealmHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.realm.Realm;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import server.app.AppServer;
import server.app.Await;
import server.app.Tracking;

/** The main screen: tracked data on its tabs, the report countdown, the booked meeting, the pop-up chain. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    // A14
    @Test
    public void mainScreen() throws Exception {
        signUp("a14@example.com");
        Tracking.setAmount("a14@example.com", "WALKING", 150);
        Tracking.setAmount("a14@example.com", "BLUELIGHT", 420);
        MainActivity main = startMain(new Intent()).get();

        RealmBarDataModel walking = RealmHelper.getInstance().getBarDataModelByType(main.getRealm(), "WALKING");
        assertEquals(3, walking.getRanking());
        assertEquals("2 - 3", walking.getBarValueText());
        assertEquals(AppServer.user("a14@example.com").userCode, RealmHelper.getInstance().getPersonalCode(main.getRealm()));
        assertEquals(main.getString(R.string.walking), firstRowType(main));
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.blue_light), firstRowType(main));
        // an activation's result (A19) reloads the exposure tab with its own rows
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof DataFragment && tab.getArguments().getInt("type") != 0) {
                tab.onActivityResult(10987, Activity.RESULT_OK, null);
            }
        }
        assertEquals(main.getString(R.string.blue_light), firstRowType(main));
        assertEquals("14", ((TextView) main.findViewById(R.id.cdwDays).findViewById(R.id.tvCounterText)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.linearReportReady).getVisibility());

        // the report-ready pop-up that an intent asks for is shown once, not again on each resume
        ActivityController<MainActivity> congratulated = startMain(new Intent().putExtra("show_congradulations_popup", true));
        assertNotNull(ReflectionHelpers.getField(congratulated.get(), "mReportReadyDialogFragment"));
        congratulated.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(congratulated.get().getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    // A12
    @Test
    public void rebookOrCancelMeeting() throws Exception {
        signUp("a12@example.com");
        Realm realm = Realm.getDefaultInstance();
        RealmHelper.getInstance().setRealmScheduleModel(realm, new Gson().fromJson("{storeId:102,name:'Clearview Lens Studio'}",
                GetStoresItemResponseStoreGeneralData.class), null, "Morning", 1900000000000L);
        MainActivity main = startMain(new Intent()).get();
        TextView book = main.findViewById(R.id.tvBookNowStillCounting);
        assertEquals(main.getString(R.string.booked), book.getText().toString());
        book.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(main, "dialog", ReScheduleMeetingDialogFragment.class, R.id.imgExit, 0);
        assertNotNull(RealmHelper.getInstance().getRealmScheduleModel(realm));
        book.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(main, "dialog", ReScheduleMeetingDialogFragment.class, R.id.tvReSchedule, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ScheduleExpertActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("re-book", next.getStringExtra("whereFrom"));
        assertNull(RealmHelper.getInstance().getRealmScheduleModel(realm));
        assertEquals(main.getString(R.string.book_now), book.getText().toString());
        Await.until(() -> AppServer.user("a12@example.com").messages("SIGN_UP_COUPON").size() == 1);
        JsonObject cancel = AppServer.user("a12@example.com").messages("SIGN_UP_COUPON").get(0);
        assertEquals("MEETING_DELETED", cancel.get("meetingTimeRange").getAsString());
        assertEquals(102, cancel.get("storeId").getAsInt());
        realm.close();
    }

    // A21
    @Test
    public void popUpChain() throws Exception {
        signUp("a21@example.com");
        Tracking.setTrackingStart("a21@example.com", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        SecurePreferences.getInstance().setDayOneShown(true);
        ShadowBuild.setManufacturer("HUAWEI");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<MainActivity> returning = startMain(new Intent());
        MainActivity main = returning.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the chain starts 2 s after the data
        click(main, "huaweiDialog", HuaweiDialogFragment.class, R.id.imgExit, 0);
        click(main, "dialog", LocationPermissionDialogFragment.class, R.id.tvAppBlueButton, 0);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(800, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        click(main, "gpsDialog", GpsDialogFragment.class, R.id.imgExit, 0);
        click(main, "dialog", NoDataDialogFragment.class, R.id.imgExit, 3000);
        click(main, "dialog", FiveFirstDaysDialogFragment.class, R.id.tvAppBlueButton, 0);
        assertFalse(SecurePreferences.getInstance().isFiveFirstDaysDialogNeedToShow());
        assertTrue(SecurePreferences.getInstance().isHauweiDialogNeedToShow());

        returning.pause().stop().destroy();
        // just after sign-up: day one, with data and GPS on
        signUp("a21b@example.com");
        Tracking.setAmount("a21b@example.com", "HOME", 300);
        ShadowBuild.setManufacturer("robolectric");
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity first = startMain(new Intent().putExtra("show_day_one_popup", true)).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertNull(MainJobs.startedService(LocationService.class));
        click(first, "dialog", DayOneDialogFragment.class, R.id.imgExit, 0);
        assertTrue(SecurePreferences.getInstance().isDayOnePopUpShown());
        assertNotNull(MainJobs.startedService(LocationService.class));
    }
}
