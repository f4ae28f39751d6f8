package com.galtarel.shamir.ui.activities;

import static com.galtarel.shamir.MainJobs.signUp;
import static com.galtarel.shamir.MainJobs.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.galtarel.shamir.MainJobs;
import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.activities.launch.SignUpCouponActivity;
import com.galtarel.shamir.ui.customWidgets.CustomEditText;
import com.galtarel.shamir.ui.dialogs.ThankYouDialogFragment;
import com.galtarel.shamir.ui.fragments.myCode.MyCodeBeforeReportFragment;
import com.galtarel.shamir.utils.SecurePreferences;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.app.AppServer;
import server.app.Await;
import server.app.Tracking;

/** The report and what it leads to: analysis, a professional's call back, one item's details, the user's code. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    static final long DAY = 24 * 3600 * 1000L;

    static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    static String rowType(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvBarType)).getText().toString();
    }

    // A15
    @Test
    public void reportAnalyzeContactProfessional() throws Exception {
        signUp("a15@example.com");
        Tracking.setTrackingStart("a15@example.com", System.currentTimeMillis() - 16 * DAY);
        Tracking.setAmount("a15@example.com", "BLUELIGHT", 420);
        Tracking.setAmount("a15@example.com", "WALKING", 90);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("fr");
        MainActivity main = startMain(new Intent()).get();
        main.findViewById(R.id.tvReportIsReady).performClick();
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = report.findViewById(R.id.report_list);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(report.getString(R.string.blue_light), rowType(list, 2));
        assertEquals(report.getString(R.string.walking), rowType(list, 4));

        idle(Duration.ofSeconds(5));
        Fragment reportFragment = report.getCurrentFragment();
        reportFragment.getChildFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.imgExit).performClick();
        idle(Duration.ofSeconds(1));
        assertTrue(SecurePreferences.getInstance().isContactProfessionalDialogShown());
        report.findViewById(R.id.tvAppBlueButton).performClick();
        idle(Duration.ofMillis(100));
        reportFragment.getChildFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.tvAppBlueButton).performClick();
        idle(Duration.ofMillis(100));
        assertEquals(SignUpCouponActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());

        shadowOf(report).clickMenuItem(R.id.whats_next);
        idle(Duration.ofMillis(500));
        Await.until(() -> ((TextView) report.findViewById(R.id.tvCode)).getText().toString().endsWith(AppServer.user("a15@example.com").userCode));
        report.findViewById(R.id.tvContactProfessional).performClick();
        idle(Duration.ofMillis(500));
        ((CustomEditText) report.findViewById(R.id.cetPhone)).setText("612345678");
        report.findViewById(R.id.tvAppBlueButton).performClick();
        Await.until(() -> report.getSupportFragmentManager().findFragmentByTag("Diag") instanceof ThankYouDialogFragment);
        assertEquals("+33612345678", AppServer.user("a15@example.com").messages("CONTACT_US").get(0).get("phone").getAsString());

        // without a SIM the number takes the locale's country; the screen left before the answer shows nothing
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("");
        ActivityController<ReportActivity> left = Robolectric.buildActivity(ReportActivity.class).setup();
        shadowOf(left.get()).clickMenuItem(R.id.whats_next);
        idle(Duration.ofMillis(500));
        left.get().findViewById(R.id.tvContactProfessional).performClick();
        idle(Duration.ofMillis(500));
        CustomEditText phone = left.get().findViewById(R.id.cetPhone);
        phone.setText("2025550123");
        left.get().findViewById(R.id.tvAppBlueButton).performClick();
        left.pause().stop().destroy();
        Await.until(() -> phone.getText().toString().isEmpty()); // the answer came
        assertEquals("+12025550123", AppServer.user("a15@example.com").messages("CONTACT_US").get(1).get("phone").getAsString());

        // with nothing important to check, the good items are still listed
        signUp("a15b@example.com");
        Tracking.setTrackingStart("a15b@example.com", System.currentTimeMillis() - 16 * DAY);
        Tracking.setAmount("a15b@example.com", "WALKING", 90);
        startMain(new Intent());
        RecyclerView goodOnly = Robolectric.buildActivity(ReportActivity.class).setup().get().findViewById(R.id.report_list);
        assertEquals(report.getString(R.string.walking), rowType(goodOnly, 3));
    }

    // A16
    @Test
    public void detailsOfOneItem() throws Exception {
        signUp("a16@example.com");
        Tracking.setAmount("a16@example.com", "UV", 150);
        MainActivity main = startMain(new Intent()).get();
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(1);
        idle(Duration.ZERO);
        MainJobs.firstRow(main).performClick();
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(details.getString(R.string.uv), details.getSupportActionBar().getTitle().toString());
        assertEquals(details.getString(R.string.uv_details_text), ((TextView) details.findViewById(R.id.tvDetailsText)).getText().toString());
    }

    // A17
    @Test
    public void myCode() throws Exception {
        signUp("a17@example.com");
        MainActivity main = startMain(new Intent()).get();
        shadowOf(main).clickMenuItem(R.id.my_code);
        Intent intent = shadowOf(main).getNextStartedActivity();
        MyCodeActivity before = Robolectric.buildActivity(MyCodeActivity.class, intent).setup().get();
        assertTrue(before.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof MyCodeBeforeReportFragment);
        SecurePreferences.getInstance().setReportCounterFinished(true);
        MyCodeActivity after = Robolectric.buildActivity(MyCodeActivity.class, intent).setup().get();
        TextView code = after.findViewById(R.id.tvCode);
        Await.until(() -> code.getText().toString().equals(AppServer.user("a17@example.com").userCode));
        after.findViewById(R.id.tvFindStore).performClick();
        Intent findStore = shadowOf(after).getNextStartedActivity();
        assertEquals(FindStoreActivity.class.getName(), findStore.getComponent().getClassName());
        assertEquals("from my code", findStore.getStringExtra("whereFrom"));
    }
}
