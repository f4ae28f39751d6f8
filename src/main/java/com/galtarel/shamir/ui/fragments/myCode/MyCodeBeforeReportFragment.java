/*
 * Shows the pre-report info screen: init looks up the info text view and afterInit fills it from a
 * string resource through GeneralMethods.addAppNameToString, with no network request or listeners.
 */
package com.galtarel.shamir.ui.fragments.myCode;

import android.view.View;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.fragments.BaseFragment;
import com.galtarel.shamir.utils.GeneralMethods;

public class MyCodeBeforeReportFragment extends BaseFragment {

    private TextView mTvInfo;

    @Override
    protected int setLayout() {
        return R.layout.fragment_my_code_before_report;
    }

    @Override
    protected void beforeInit() {
    }

    @Override
    protected void init(View v) {
        mTvInfo = (TextView) v.findViewById(R.id.tvInfo);

    }

    @Override
    protected void afterInit() {
        GeneralMethods.addAppNameToString(
                getActivity(),
                mTvInfo,
                R.string.my_code_before_report_text);
    }
}
