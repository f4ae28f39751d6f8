package com.galtarel.shamir.ui.activities;

import static com.galtarel.shamir.MainJobs.signUp;
import static com.galtarel.shamir.MainJobs.startMain;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galtarel.shamir.MainJobs;
import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.customWidgets.CustomEditText;
import com.galtarel.shamir.ui.dialogs.ThankYouDialogFragment;
import com.galtarel.shamir.utils.SecurePreferences;
import com.galtarel.shamir.utils.constants.Constants;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.app.AppServer;
import server.app.Await;

/** The screens of main's menu: find a store, profile, feedback. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    /** Starts the screen main's menu item opens. */
    static <T extends BaseActivity> T fromMenu(int item, Class<T> screen) throws Exception {
        MainActivity main = startMain(new Intent()).get();
        shadowOf(main).clickMenuItem(item);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    // A18
    @Test
    public void findStore() throws Exception {
        signUp("a18@example.com");
        SecurePreferences.getInstance().setReportCounterFinished(true);
        MainJobs.locationFix(48.86, 2.35, null);
        FindStoreActivity stores = fromMenu(R.id.findStore, FindStoreActivity.class);
        RecyclerView list = stores.findViewById(R.id.recycleView);
        Await.until(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1000, 5000);
            return list.getChildCount() == 5 && "Lumen Optics Riverside".equals(((TextView) list.getChildAt(0).findViewById(R.id.tvStoreName)).getText().toString());
        });
        list.getChildAt(0).findViewById(R.id.tvCall).performClick();
        Intent call = shadowOf(stores).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+33100000101", call.getDataString());
        list.getChildAt(0).findViewById(R.id.tvNavigate).performClick();
        assertEquals("http://maps.google.com/maps?q=loc:48.8566,2.3522 (Lumen Optics Riverside)", shadowOf(stores).getNextStartedActivity().getDataString());
        stores.findViewById(R.id.tvDidNotFoundStore).performClick();
        Await.until(() -> stores.getSupportFragmentManager().findFragmentByTag("Diag") instanceof ThankYouDialogFragment);
        assertEquals("a18@example.com", AppServer.user("a18@example.com").messages("STORES_UPDATE").get(0).get("email").getAsString());
    }

    // A22
    @Test
    public void profile() throws Exception {
        signUp("a22@example.com");
        ProfileActivity profile = fromMenu(R.id.my_profile, ProfileActivity.class);
        CustomEditText name = profile.findViewById(R.id.cetName);
        Await.until(() -> name.getText().equals("Dana"));
        name.setText("Dana Levi");
        profile.findViewById(R.id.tvAppBlueButton).performClick();
        Await.until(() -> "Dana Levi".equals(AppServer.user("a22@example.com").name));
        Await.until(() -> "Dana Levi".equals(SecurePreferences.getInstance().getUserName()));

        Spinner languages = profile.findViewById(R.id.spinnerLanguage).findViewById(R.id.customSpinner);
        languages.getAdapter().getDropDownView(1, null, languages).findViewById(R.id.linearWholeRow).performClick();
        assertEquals(Constants.FRENCH_CODE, SecurePreferences.getInstance().getUserLanguage());
        assertEquals("fr", profile.getApplicationContext().getResources().getConfiguration().locale.getLanguage());
        Locale.setDefault(Locale.US);
    }

    // A23
    @Test
    public void feedback() throws Exception {
        signUp("a23@example.com");
        FeedbackActivity feedback = fromMenu(R.id.feedback, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.etFeedback)).setText("The bars are clear.");
        feedback.findViewById(R.id.tvAppBlueButton).performClick();
        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(Constants.SUPPORT_EMAIL, email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("The bars are clear.", email.getStringExtra(Intent.EXTRA_TEXT));
    }
}
