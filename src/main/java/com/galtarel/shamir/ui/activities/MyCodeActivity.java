package com.galtarel.shamir.ui.activities;

import android.app.Activity;
import android.content.Intent;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.fragments.myCode.MyCodeAfterReportFragment;
import com.galtarel.shamir.ui.fragments.myCode.MyCodeBeforeReportFragment;
import com.galtarel.shamir.utils.FragmentSwapper;
import com.galtarel.shamir.utils.GeneralMethods;

/**
 * Shows the user's glasses code once the report is ready, or what to expect before that.
 */
public class MyCodeActivity extends BaseActivity {

    public static Intent getIntent(Activity activity) {
        return new Intent(activity, MyCodeActivity.class);
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_fragment_host;
    }

    @Override
    protected void beforeInit() {
        setSimpleToolbar(getString(R.string.my_code));
    }

    @Override
    protected void init() {
    }

    @Override
    protected void afterInit() {
        new FragmentSwapper(getSupportFragmentManager()).swapToFragment(GeneralMethods.isReportReady()
                ? MyCodeAfterReportFragment.class : MyCodeBeforeReportFragment.class, null, R.id.fragmentContainer, false);
    }
}
