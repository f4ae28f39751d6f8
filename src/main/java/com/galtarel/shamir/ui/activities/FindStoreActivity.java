package com.galtarel.shamir.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.fragments.FindStoreFragment;
import com.galtarel.shamir.utils.FragmentSwapper;
import com.galtarel.shamir.utils.GeneralMethods;

/**
 * Hosts the store finder. "whereFrom" names the screen that opened it, for analytics.
 */
public class FindStoreActivity extends BaseActivity {

    public static Intent getIntent(Activity activity, String whereFrom) {
        Intent intent = new Intent(activity, FindStoreActivity.class);
        intent.putExtra("whereFrom", whereFrom);
        return intent;
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_fragment_host;
    }

    @Override
    protected void beforeInit() {
        setSimpleToolbar(getString(R.string.find_store));
    }

    @Override
    protected void init() {
    }

    @Override
    protected void afterInit() {
        Bundle bundle = new Bundle();
        bundle.putString("whereFrom", getIntent().getStringExtra("whereFrom"));
        new FragmentSwapper(getSupportFragmentManager()).swapToFragment(FindStoreFragment.class, bundle, R.id.fragmentContainer, false);
        // A fresh location fix is broadcast to the fragment, which then loads the stores near it.
        GeneralMethods.startServiceForCurrentLocation(this);
    }
}
