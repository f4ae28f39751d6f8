/*
 * Fragment navigation for subclasses. Each navigation replaces whatever is in the
 * getFragmentContainerId container with the new fragment, using its class simple name as both the
 * tag and the back-stack name. Overloads add optional custom animations, and
 * navigateToFragmentFromRight slides the new fragment in from the right and plays the reverse
 * slide on pop.
 */
package com.galtarel.shamir.ui.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.interfaces.IFragmentTransactionSupported;

/**
 * Base for activities whose navigation is done through fragments.
 */
public abstract class BaseFragmentTransactionSupportedActivity extends BaseActivity implements IFragmentTransactionSupported {

    @Override
    public Fragment replaceFragment(Fragment fragment, boolean addToBackStack) {
        // commit only schedules the transaction, so the returned fragment may not be attached yet.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (addToBackStack) {
            ft.replace(getFragmentContainerId(), fragment, fragment.getClass().getSimpleName())
                    .addToBackStack(fragment.getClass().getSimpleName()).commit();
        } else {
            ft.replace(getFragmentContainerId(), fragment, fragment.getClass().getSimpleName()).commit();
        }
        return fragment;
    }

    @Override
    public Fragment replaceFragment(Fragment fragment, boolean addToBackStack, int inAnimation, int outAnimation, int inPopAnimation, int outPopAnimation) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Custom animations apply only when both enter and exit are non-zero; the pop animations
        // are passed as given.
        if (inAnimation != 0 && outAnimation != 0) {
            ft.setCustomAnimations(inAnimation, outAnimation, inPopAnimation, outPopAnimation);
        }

        if (addToBackStack) {
            ft.replace(getFragmentContainerId(), fragment, fragment.getClass().getSimpleName())
                    .addToBackStack(fragment.getClass().getSimpleName()).commit();
        } else {
            ft.replace(getFragmentContainerId(), fragment, fragment.getClass().getSimpleName()).commit();
        }
        return fragment;
    }

    /**
     * Returns whatever is in the container now, which does not reflect a just-committed replace
     * until that transaction executes.
     */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(getFragmentContainerId());
    }

    @Override
    public void navigateToFragmentFromRight(Fragment fragment, boolean addToBackstack) {
        replaceFragment(fragment, addToBackstack, R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public Fragment navigateToFragmentFromRight(Fragment fragment, boolean addToBackstack, String title) {
        replaceFragment(fragment, addToBackstack, R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        return fragment;
    }

    /**
     * have to be overridden and implemented. have to define the layoutID where the fragments should be presented.
     *
     * @return layout resource id to present fragments.
     */
    protected abstract int getFragmentContainerId();
}
