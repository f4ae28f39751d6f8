/*
 * Shows a three-page onboarding pager whose button moves to the next page and, on the last page,
 * records that the tutorial was seen and opens LaunchActivity. The page-change listener keeps
 * pagePosition and lastPagePosition in step. Comparing the two tells a forward move from a
 * backward one, which picks the analytics event and the button label. The adapter makes a new
 * fragment in each getItem call, and reports every page as changed so the pager rebuilds them
 * after each selection.
 */
package com.galtarel.shamir.ui.activities.launch;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.services.analytics.MixPanelManager;
import com.galtarel.shamir.ui.activities.BaseActivity;
import com.galtarel.shamir.ui.fragments.OnBoardingFragment;
import com.galtarel.shamir.utils.Logger;
import com.galtarel.shamir.utils.SecurePreferences;

import me.relex.circleindicator.CircleIndicator;

/**
 * The onboarding activity
 */
public class OnBoardingActivity extends BaseActivity {


    /***************************************
     **                                   **
     **            Parameters             **
     **                                   **
     ***************************************/

    // View elements
    public TextView mTvNext;
    private ViewPager mViewPager;

    // General members
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * pagePosition is the selected page, which the button handler reads; lastPagePosition is the
     * page before it, used to tell swipe direction. Both start at 0, the pager's first page.
     */
    private int pagePosition = 0;
    private int lastPagePosition = 0;
    /**
     * Holds the fragment most recently made by the adapter; each getItem call replaces it.
     */
    private OnBoardingFragment mTutorialFragment = null;

    /***************************************
     **                                   **
     **          Activity flow            **
     **                                   **
     ***************************************/

    @Override
    protected int setLayout() {
        return R.layout.activity_on_boarding;
    }

    @Override
    protected void beforeInit() {

        // Nothing to do
    }

    @Override
    protected void init() {
        // Get references
        mTvNext = (TextView) findViewById(R.id.start_btn);
        mViewPager = (ViewPager) findViewById(R.id.container);
    }

    @Override
    protected void afterInit() {
        initViewPager();
        // Each page selection sends a direction-specific analytics event and sets the button
        // label: next on pages 0 and 1, start now on page 2.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pagePosition = position;

                switch (position) {
                    case 0:
                        // Reaching page 0 can only be a backward move, so the event is sent only
                        // when the previous page was higher.
                        if (lastPagePosition > position) {
                            Logger.Log("swipe left from 2 to 1");
                            // send mix panel data of sliding from 2 to 1
                            MixPanelManager.getInstance().sendEvent("On Boarding Screen 2", "Go back");
                        }

                        mTvNext.setText(R.string.next);
                        break;
                    case 1:
                        // Page 1 can be entered from either side. Coming from 0 (1 > 0) it reports
                        // screen 1 "Press next"; otherwise the move is taken as a return from page
                        // 2 and reports screen 3 "Go back".
                        if (position > lastPagePosition) {
                            Logger.Log("swipe right - from 1 to 2");
                            // send mix panel data of sliding from 1 to 2
                            MixPanelManager.getInstance().sendEvent("On Boarding Screen 1", "Press next");
                        } else {
                            Logger.Log("swipe left - from 3 to 2");
                            // send mix panel data of sliding from 3 to 2
                            MixPanelManager.getInstance().sendEvent("On Boarding Screen 3", "Go back");
                        }

                        mTvNext.setText(R.string.next);
                        break;
                    case 2:
                        if (position > lastPagePosition) {
                            Logger.Log("swipe right from 2 to 3");
                            // send mix panel data of sliding from 2 to 3
                            MixPanelManager.getInstance().sendEvent("On Boarding Screen 2", "Press next");
                        }

                        // The last page relabels the button to match the click handler, which ends
                        // onboarding when pagePosition is 2.
                        mTvNext.setText(R.string.start_now);
                        break;
                    default:
                        break;
                }

                // This is updated after the switch so that the comparisons above see the page
                // being left. For example, when moving from page 1 to page 2, lastPagePosition is
                // still 1, so 2 > 1 sends the screen 2 "Press next" event, and then
                // lastPagePosition becomes 2.
                lastPagePosition = position;
                if (mSectionsPagerAdapter != null) {
                    // Because getItemPosition returns POSITION_NONE, this makes the pager drop its
                    // page fragments and recreate them through getItem.
                    mSectionsPagerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mTvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The saved tutorial flag makes SplashActivity send later launches without a token
                // to the sign-in screen instead of this tutorial.
                if (pagePosition == 2) {

                    // Mark user seen tutorial once and for all + save that in secure preferences
                    SecurePreferences.getInstance().setTutorialShown(true);

                    // send mix panel data of user start now
                    MixPanelManager.getInstance().sendEvent("User Start");
                    MixPanelManager.getInstance().sendEvent("On Boarding Screen 3", "Press start");

                    goToSignInActivity();
                } else {
                    // setCurrentItem triggers onPageSelected, so advancing with the button sends
                    // the same events as swiping.
                    mViewPager.setCurrentItem(pagePosition + 1);
                }

            }
        });

    }

    /**
     * Inits view pager
     */
    private void initViewPager() {
        // Init adapter
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set adapter
        mViewPager.setAdapter(mSectionsPagerAdapter);
        CircleIndicator mCircleIndicator = (CircleIndicator) findViewById(R.id.indicator);
        // Binds the dot indicator to the pager, so the dots follow the selected page.
        mCircleIndicator.setViewPager(mViewPager);
    }

    /**
     * Navigates to sign in activity
     */
    private void goToSignInActivity() {
        // Navigate to sign in activity
        Intent intent = new Intent(OnBoardingActivity.this, LaunchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Finishing removes this activity, so pressing back on the sign-in screen does not return
        // to the tutorial.
        finish();
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tutorial, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // A click on action_settings is consumed and does nothing.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /***************************************
     **                                   **
     **               Adapter             **
     **                                   **
     ***************************************/

    /**
     * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // A new fragment is created on each call, and the field keeps only the latest one.
            mTutorialFragment = OnBoardingFragment.newInstance(position);
            return mTutorialFragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marking every page as no longer present is what lets notifyDataSetChanged rebuild
            // them.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

    }


}
