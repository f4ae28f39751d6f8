/*
 * Runs the sign-up entry screen, offering email, Facebook and Google sign-up. The email path
 * checks isPlayServiceAvailable before starting SignUpWithEmailActivity. The social buttons
 * disable themselves on tap and are re-enabled through onFacebookEnable and onGoogleEnable. The
 * terms and privacy sentence is assembled from four string resources into one Spannable, with the
 * terms and privacy segments set in a demi typeface and made clickable.
 */
package com.galtarel.shamir.ui.fragments.launch;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.activities.launch.SignUpWithEmailActivity;
import com.galtarel.shamir.ui.customWidgets.FacebookCustomButton;
import com.galtarel.shamir.ui.customWidgets.GoogleCustomButton;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class SignUpFragment extends LaunchBaseFragment {

    public static final String USER_NAME = "userName";

    private static String LOG_TAG = SignUpFragment.class.getSimpleName();
    private TextView mTvSignUpWithEmail;
    private FacebookCustomButton mFacebookCustomButton;
    private GoogleCustomButton mGoogleCustomButton;
    private boolean mAcceptedPrivacy;

    private TextView mTvTermsAndPrivacy;

    @Override
    protected int setLayout() {
        return R.layout.fragment_sign_up;
    }

    @Override
    protected void beforeInit() {
    }

    @Override
    protected void init(View v) {
        mTvTermsAndPrivacy = (TextView)  v.findViewById(R.id.tvTermsAndPrivacy);
        mTvSignUpWithEmail = (TextView) v.findViewById(R.id.tvAppBlueButton);
        mFacebookCustomButton = (FacebookCustomButton)v.findViewById(R.id.cbFacebook);
        mGoogleCustomButton = (GoogleCustomButton)v.findViewById(R.id.cbGoogle);
    }

    @Override
    protected void afterInit() {
        setSpannableTermsAndPrivacyText();
        setClickListeners();
    }

    private void setClickListeners() {
        mTvSignUpWithEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the Play Services check fails the click does nothing here.
                if (SignUpFragment.this.isPlayServiceAvailable()) {
                    Intent intent = new Intent(getActivity(), SignUpWithEmailActivity.class);
                    startActivity(intent);
                }
            }
        });
        mFacebookCustomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes false, where the login screen passes true for the same call.
                tryFacebookSignUp(false);
                mFacebookCustomButton.setEnabled(false);
            }
        });
        mGoogleCustomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tryGoogleSignUp(false);
                mGoogleCustomButton.setEnabled(false);
            }
        });
    }

    private void setSpannableTermsAndPrivacyText() {
        // Returns before any getString or asset access when the fragment has no activity, leaving
        // the text view with its layout text.
        if (getActivity() == null ||
                getActivity().getAssets() == null) {
            return;
        }
        String baseText_1 = getString(R.string.sign_up_terms_and_policy_text_spannable);
        String terms = getString(R.string.terms_of_use);
        String baseText_2 = getString(R.string.sign_up_terms_and_policy_text_spannable_2);
        String privacy = getString(R.string.privacy_policy);
        // Offsets follow the concatenation order; e.g. with baseText_1 of 10 chars and terms of 5,
        // terms covers [10, 15) and privacy starts at 15 plus the length of baseText_2.
        int termsStart = baseText_1.length();
        int termsEnd = baseText_1.length() + terms.length();
        // Each segment gets its own typeface span instance because setSpan on a span already in
        // the text moves it instead of adding a second copy.
        CalligraphyTypefaceSpan boldTextTerms = new CalligraphyTypefaceSpan(
                TypefaceUtils.load(
                        getActivity().getAssets(),
                        getString(R.string.avenir_next_lt_pro_demi)));
        CalligraphyTypefaceSpan boldTextPrivacy = new CalligraphyTypefaceSpan(
                TypefaceUtils.load(
                        getActivity().getAssets(),
                        getString(R.string.avenir_next_lt_pro_demi)));
        String totalText = baseText_1 + terms + baseText_2 + privacy;
        Spannable text = new SpannableString(totalText);
        // updateDrawState does not call super, so besides removing the underline the default link
        // colour is not applied and the text keeps the view's colour.
        ClickableSpan termsSpanClickListener = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openTermsOfUserActivity();

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // Exclusive bounds keep text inserted at a segment's edges out of the span.
        text.setSpan(termsSpanClickListener, termsStart, termsEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(boldTextTerms,termsStart, termsEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(boldTextPrivacy,baseText_1.length() + terms.length() + baseText_2.length(),
                baseText_1.length() + terms.length() + baseText_2.length()+ privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan policySpanClickListener = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openPrivatePolicyActivity();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        text.setSpan(policySpanClickListener, baseText_1.length() + terms.length() + baseText_2.length(),
                baseText_1.length() + terms.length() + baseText_2.length()+ privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        text.setSpan(boldTextPrivacy,baseText_1.length() + terms.length() + baseText_2.length(),
                baseText_1.length() + terms.length() + baseText_2.length()+ privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Setting the buffer as spannable keeps the spans, and LinkMovementMethod is required for
        // taps on ClickableSpans to reach onClick.
        mTvTermsAndPrivacy.setText(text, TextView.BufferType.SPANNABLE);
        mTvTermsAndPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onFacebookEnable() {
        // Requires init to have run first, since the button is used without a null check.
        mFacebookCustomButton.setEnabled(true);
    }

    @Override
    protected void onGoogleEnable() {
        mGoogleCustomButton.setEnabled(true);
    }
}
