package com.galtarel.shamir.ui.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.galtarel.shamir.R;
import com.galtarel.shamir.utils.constants.Constants;

/**
 * Sends the user's feedback to support by e-mail.
 */
public class FeedbackActivity extends BaseActivity {

    private EditText mEtFeedback;

    public static Intent getIntent(Activity activity) {
        return new Intent(activity, FeedbackActivity.class);
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void beforeInit() {
        setSimpleToolbar(getString(R.string.feedback));
    }

    @Override
    protected void init() {
        mEtFeedback = findViewById(R.id.etFeedback);
        findViewById(R.id.tvAppBlueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
    }

    @Override
    protected void afterInit() {
    }

    private void sendFeedback() {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{Constants.SUPPORT_EMAIL});
        email.putExtra(Intent.EXTRA_SUBJECT, Constants.EMAIL_SUBJECT_FEEDBACK);
        email.putExtra(Intent.EXTRA_TEXT, mEtFeedback.getText().toString());
        try {
            startActivityForResult(Intent.createChooser(email, getString(R.string.feedback)), Constants.INTENT_EMAIL);
        } catch (ActivityNotFoundException e) {
            toast(getString(R.string.there_are_no_email_clients_installed));
        }
    }
}
