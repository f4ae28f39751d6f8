/*
 * Shows a non-cancelable coupon dialog whose input field and blue button both report
 * onDialogButtonCallback, while the exit icon reports onDismiss. When GeneralMethods' version
 * check passes, it also shows a bottom line ending in a tappable terms-of-use link. That link
 * opens WebViewActivity with a title and URL taken from string resources.
 */
package com.galtarel.shamir.ui.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.activities.WebViewActivity;
import com.galtarel.shamir.ui.interfaces.I_DialogFragmentCallback;
import com.galtarel.shamir.utils.GeneralMethods;

public class CouponDialogFragment extends BaseDialogFragment {

    private static final String CALLBACK = "callback";
    private static final String TYPE = "type";

    private I_DialogFragmentCallback callback = null;
    private String mType = null;
    private EditText mEtFake;
    private TextView mTvBottomText;

    public static CouponDialogFragment newInstance(I_DialogFragmentCallback callback) {
        CouponDialogFragment f = new CouponDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(CALLBACK, callback);
        f.setArguments(bundle);
        return f;
    }

    @Override
    boolean canBeExitByUser() {
        return false;
    }

    @Override
    int setLayout() {
        return R.layout.dialog_fragment_coupon;
    }

    @Override
    void beforeInit() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(CALLBACK)) {
                callback = bundle.getParcelable(CALLBACK);
            }
            if (bundle.containsKey(TYPE)) {
                mType = bundle.getString(TYPE);
            }
        }
    }

    @Override
    void init(View v) {
        mEtFake = (EditText) v.findViewById(R.id.etInput);
        mTvBottomText = (TextView) v.findViewById(R.id.tvBottomText);
    }

    @Override
    void afterInit() {

        // INVISIBLE rather than GONE keeps the bottom text's space in the layout while it is
        // hidden.
        if (GeneralMethods.isAfflelouVersion()) {
            setSpannableBottomText();
            mTvBottomText.setVisibility(View.VISIBLE);
        } else {
            mTvBottomText.setVisibility(View.INVISIBLE);
        }

        // Tapping the field counts as pressing the blue button.
        mEtFake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDialogBlueButtonClickListener();
            }
        });
    }

    private void setSpannableBottomText() {

        // The span assumes the toc string sits at the very end of the formatted text: with a total
        // length of 40 and a toc length of 12, characters 28 to 40 become clickable.
        String toc = getString(R.string.toc);
        String totalText = getString(R.string.bottom_text_coupon, toc);

        Spannable text = new SpannableString(totalText);

        ClickableSpan termsSpanClickListener = new ClickableSpan() {
            @Override
            public void onClick(final View textView) {
                openPrivatePolicyActivity();
            }

            // Overridden without the superclass call, so the link is underlined but keeps the
            // text's own colour.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };

        text.setSpan(termsSpanClickListener, totalText.length() - toc.length(), totalText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvBottomText.setText(text, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is what delivers taps on the span to its onClick; without it the text
        // does not respond.
        mTvBottomText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void openPrivatePolicyActivity() {

        // Passes the page title and address as the "title" and "url" extras, both read from string
        // resources.
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("title", getString(R.string.terms_of_use));
        intent.putExtra("url", getString(R.string.coupon_terms_of_use_url));
        startActivity(intent);
    }

    @Override
    void onDialogExitClickListener() {

        if (callback != null) {
            callback.onDismiss();
        }

        dismiss();
    }

    @Override
    void onDialogBlueButtonClickListener() {

        if (callback != null) {
            callback.onDialogButtonCallback();
        }

        dismiss();
    }

    @Override
    void onBackPressListener() {

        if (callback != null) {
            callback.onDismiss();
        }

        dismiss();
    }
}
