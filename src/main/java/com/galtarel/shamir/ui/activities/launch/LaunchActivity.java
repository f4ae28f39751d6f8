package com.galtarel.shamir.ui.activities.launch;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.activities.BaseActivity;
import com.galtarel.shamir.ui.fragments.launch.LoginFragment;
import com.galtarel.shamir.ui.fragments.launch.SignUpFragment;

/**
 * The launch screen: log in or sign up, one tab each.
 */
public class LaunchActivity extends BaseActivity {

    @Override
    protected int setLayout() {
        return R.layout.activity_launch;
    }

    @Override
    protected void beforeInit() {
    }

    @Override
    protected void init() {
        ViewPager viewPager = findViewById(R.id.container);
        viewPager.setAdapter(new LaunchPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void afterInit() {
    }

    private class LaunchPagerAdapter extends FragmentPagerAdapter {

        LaunchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? new LoginFragment() : new SignUpFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.login : R.string.sign_up);
        }
    }
}
