package com.galtarel.shamir.ui.activities.launch;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.activities.BaseActivity;
import com.galtarel.shamir.ui.fragments.SignUpWithEmailFragment;
import com.galtarel.shamir.ui.interfaces.IFragmentActionListener;
import com.galtarel.shamir.utils.FragmentSwapper;

/**
 * Hosts the e-mail sign-up form. logout and registerGcm come from BaseActivity.
 */
public class SignUpWithEmailActivity extends BaseActivity implements IFragmentActionListener {

    @Override
    protected int setLayout() {
        return R.layout.activity_fragment_host;
    }

    @Override
    protected void beforeInit() {
        setSimpleToolbar(getString(R.string.sign_up_with_email));
    }

    @Override
    protected void init() {
    }

    @Override
    protected void afterInit() {
        new FragmentSwapper(getSupportFragmentManager()).swapToFragment(SignUpWithEmailFragment.class, null, R.id.fragmentContainer, false);
    }
}
