package com.galtarel.shamir.ui.activities.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.utils.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.app.AppUser;
import server.app.Await;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireActivityTest {

    // A9: the questionnaire's answer -> /endUsers/setBlueLightData -> schedule screen
    @Test
    public void questionnaire() {
        AppUser user = Await.loggedIn("a9@example.com", "secret-a9", "Cy Nine");
        QuestionnaireActivity activity = Robolectric.buildActivity(QuestionnaireActivity.class).setup().get();
        TextView welcome = activity.findViewById(R.id.tvWelcomeText);
        Await.until(() -> welcome.getText().toString().equals(activity.getString(R.string.welcome_place_holder, "Cy Nine")));

        activity.findViewById(R.id.crbThird).findViewById(R.id.linearMain).performClick();
        activity.findViewById(R.id.tvAppBlueButton).performClick();
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Cy Nine", next.getStringExtra("userName"));
        assertEquals(Integer.valueOf(30), user.homeScreenPercentage);
        assertEquals(Integer.valueOf(0), user.officeScreenPercentage);
        assertTrue(user.onBoarded);
        assertTrue(SecurePreferences.getInstance().isQuestionnaireFilled());
    }
}
