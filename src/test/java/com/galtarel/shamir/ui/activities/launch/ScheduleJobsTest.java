package com.galtarel.shamir.ui.activities.launch;

import static com.galtarel.shamir.MainJobs.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.galtarel.shamir.MainJobs;
import com.galtarel.shamir.R;
import com.galtarel.shamir.services.db.models.RealmScheduleModel;
import com.galtarel.shamir.ui.activities.BaseActivity;
import com.galtarel.shamir.ui.customWidgets.CustomEditText;
import com.galtarel.shamir.utils.SecurePreferences;
import com.galtarel.shamir.ui.activities.MainActivity;
import com.galtarel.shamir.utils.helpers.RealmHelper;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.app.AppServer;
import server.app.Await;

/** The schedule screens after sign-up: book or skip, add a phone number; the coupon phone number. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

    /** Picks the item of the screen's spinner (a ScheduleExpertSpinner) by clicking its drop-down row. */
    static void pick(View spinner, int position) {
        Spinner inner = spinner.findViewById(R.id.customSpinner);
        inner.getAdapter().getDropDownView(position, null, inner).findViewById(R.id.linearWholeRow).performClick();
    }

    /** Signs up near Lyon and books (checking skip first if asked); returns the expert screen with the booked dialog. */
    static ScheduleExpertActivity book(String email, boolean checkSkip) throws Exception {
        signUp(email);
        MainJobs.locationFix(45.76, 4.83, null);
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        if (checkSkip) {
            schedule.findViewById(R.id.tvSkip).performClick();
            Intent main = shadowOf(schedule).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertTrue(main.getBooleanExtra("show_day_one_popup", false));
        }
        schedule.findViewById(R.id.tvSchedule).performClick();
        ScheduleExpertActivity expert = Robolectric.buildActivity(ScheduleExpertActivity.class,
                shadowOf(schedule).getNextStartedActivity()).setup().get();
        View stores = expert.findViewById(R.id.spinnerStore);
        Await.until(() -> ((Spinner) stores.findViewById(R.id.customSpinner)).getAdapter() != null);
        pick(stores, 0);
        pick(expert.findViewById(R.id.spinnerTime), 1);
        expert.findViewById(R.id.spinnerDate).findViewById(R.id.customSpinner).dispatchTouchEvent(
                MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 20);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        expert.findViewById(R.id.tvSend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return expert;
    }

    // A10
    @Test
    public void scheduleExpertMeeting() throws Exception {
        ScheduleExpertActivity expert = book("a10@example.com", true);
        RealmScheduleModel booked = RealmHelper.getInstance().getRealmScheduleModel(expert.getRealm());
        assertEquals("Brightsight Eyewear", booked.getStoreName()); // nearest store to the fix
        assertEquals(expert.getString(R.string.schedule_time_noon), booked.getTimeRange());
        expert.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.imgExit).performClick();
        Await.until(() -> shadowOf(expert).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(expert).getNextStartedActivity().getComponent().getClassName());
        List<JsonObject> sent = AppServer.user("a10@example.com").messages("SIGN_UP_COUPON");
        assertEquals(1, sent.size());
        assertEquals(103, sent.get(0).get("storeId").getAsInt());
        assertEquals(booked.getEpochMeetingDate(), sent.get(0).get("meetingDate").getAsLong());
        assertEquals(booked.getTimeRange(), sent.get(0).get("meetingTimeRange").getAsString());
    }

    /** France's SIM gives the phone screens their prefix. */
    static void frenchSim() {
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("fr");
    }

    /** Types the number into the screen's phone field and sends it. */
    static void enterPhone(BaseActivity screen) {
        ((CustomEditText) screen.findViewById(R.id.cetPhone)).setText("612345678");
        screen.findViewById(R.id.tvAppBlueButton).performClick();
    }

    // A11: from the booked dialog's phone button
    @Test
    public void phoneNumberForBookedMeeting() throws Exception {
        ScheduleExpertActivity expert = book("a11@example.com", false);
        frenchSim();
        expert.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.tvAppBlueButton).performClick();
        Intent open = shadowOf(expert).getNextStartedActivity();
        assertEquals(ScheduleEnterPhoneActivity.class.getName(), open.getComponent().getClassName());
        ScheduleEnterPhoneActivity phone = Robolectric.buildActivity(ScheduleEnterPhoneActivity.class, open).setup().get();
        enterPhone(phone);
        Await.until(() -> phone.getSupportFragmentManager().findFragmentByTag("Diag") != null);
        RealmScheduleModel booked = RealmHelper.getInstance().getRealmScheduleModel(phone.getRealm());
        assertEquals("612345678", booked.getPhoneNumber());
        List<JsonObject> sent = AppServer.user("a11@example.com").messages("SIGN_UP_COUPON");
        assertEquals(1, sent.size());
        assertEquals("+33612345678", sent.get(0).get("phone").getAsString());
        assertEquals(103, sent.get(0).get("storeId").getAsInt());
        assertEquals(booked.getEpochMeetingDate(), sent.get(0).get("meetingDate").getAsLong());
        phone.getSupportFragmentManager().findFragmentByTag("Diag").getView().findViewById(R.id.tvAppBlueButton).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(phone).getNextStartedActivity().getComponent().getClassName());
    }

    // A13
    @Test
    public void couponPhoneNumber() throws Exception {
        signUp("a13@example.com");
        frenchSim();
        SignUpCouponActivity coupon = Robolectric.buildActivity(SignUpCouponActivity.class).setup().get();
        enterPhone(coupon);
        Await.until(() -> coupon.getSupportFragmentManager().findFragmentByTag("Diag") != null);
        assertEquals("+33612345678", AppServer.user("a13@example.com").messages("SIGN_UP_COUPON").get(0).get("phone").getAsString());
        assertEquals("612345678", SecurePreferences.getInstance().getUserPhoneNumber());
        assertTrue(SecurePreferences.getInstance().isSignUpCouponFilled());
        coupon.getSupportFragmentManager().findFragmentByTag("Diag").getView().findViewById(R.id.tvAppBlueButton).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(coupon).getNextStartedActivity().getComponent().getClassName());
    }
}
