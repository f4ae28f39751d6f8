/*
 * Shows a dismissible thank-you dialog whose subtitle is filled by
 * GeneralMethods.addAppNameToString from title_coupon_thank_you. Exit and back report onDismiss
 * and the blue button reports onDialogButtonCallback, each followed by dismiss. The callback comes
 * from the arguments Bundle.
 */
package com.galtarel.shamir.ui.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.interfaces.I_DialogFragmentCallback;
import com.galtarel.shamir.utils.GeneralMethods;

public class CouponThankYouDialogFragment extends BaseDialogFragment {

    private static final String CALLBACK = "callback";
    private I_DialogFragmentCallback callback = null;
    private TextView mTvSubTitle;


    public static CouponThankYouDialogFragment newInstance(I_DialogFragmentCallback callback) {
        CouponThankYouDialogFragment f = new CouponThankYouDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(CALLBACK, callback);
        f.setArguments(bundle);
        return f;
    }

    @Override
    boolean canBeExitByUser() {
        return true;
    }

    @Override
    int setLayout() {
        return R.layout.dialog_fragment_coupon_thank_you;
    }

    @Override
    void beforeInit() {
        getBundle();
    }

    /**
     * Leaves callback null when there are no arguments or no callback key; the handlers then only
     * dismiss.
     */
    private void getBundle() {

        Bundle bundle = getArguments();

        if (bundle != null) {

            if (bundle.containsKey(CALLBACK)) {
                callback = bundle.getParcelable(CALLBACK);
            }
        }
    }

    @Override
    void init(View v) {
        mTvSubTitle = (TextView) v.findViewById(R.id.tvSubTitle);
    }

    /**
     * Runs after init, so mTvSubTitle is already bound.
     */
    @Override
    void afterInit() {
        GeneralMethods.addAppNameToString(getActivity(),mTvSubTitle,R.string.title_coupon_thank_you);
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
