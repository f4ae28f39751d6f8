/*
 * Wraps a FragmentManager to show fragments created from a class, tagged with that class's simple
 * name, and to pop the back stack to a tag, a position, or empty. Each swap either adds the new
 * fragment over the container and records a back-stack entry named by the tag, or replaces the
 * container's content without one. The constructor registers a back-stack listener that, after
 * each change, calls onResume and, for a BaseFragment, refreshFragment on a fragment picked by
 * back-stack count. Nested swaps send their transaction to a passed child manager instead of the
 * stored one.
 */
package com.galtarel.shamir.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galtarel.shamir.ui.fragments.BaseFragment;

public class FragmentSwapper {

    /**
     * Manager used by every method here except nested swaps; setFragmentManager replaces it
     * without registering the back-stack listener on the new one.
     */
    private FragmentManager mFragmentManager = null;
    private String mFragmentTag = null;

    public FragmentSwapper(FragmentManager iFragmentManager) {
        mFragmentManager = iFragmentManager;
        // With a null manager nothing is registered until addOnBackStackChangedListener is called
        // again.
        addOnBackStackChangedListener();
    }

    public FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    public void setFragmentManager(FragmentManager iFragmentManager) {
        mFragmentManager = iFragmentManager;
    }

    public Fragment swapToFragment(Class<? extends Fragment> fragmentClass, Bundle arguments, int containerResourceId, boolean isShouldAddToBackStack) {
        return swapToFragment(fragmentClass, arguments, containerResourceId, isShouldAddToBackStack, true, null);
    }

    public Fragment swapToNestedFragment(Class<? extends Fragment> fragmentClass, Bundle arguments, int containerResourceId, boolean isShouldAddToBackStack, FragmentManager childFragmentManager) {
        return swapToFragment(fragmentClass, arguments, containerResourceId, isShouldAddToBackStack, true, childFragmentManager);
    }

    public Fragment swapToFragment(Class<? extends Fragment> fragmentClass, Bundle arguments, int containerResourceId, boolean isShouldAddToBackStack, boolean isAnimationEnabled, FragmentManager childFragmentManager) {
        Fragment newFragment = null;
        FragmentTransaction mFt = null;
        // The simple class name is both the fragment tag and the back-stack entry name, so
        // findFragmentByTag and clearFragmentsToPositionByTag expect that name.
        String fragmentTag = fragmentClass.getSimpleName();

        // A non-null child manager receives the whole transaction, so the stored manager is left
        // untouched.
        if (childFragmentManager != null) {
            newFragment = childFragmentManager.findFragmentByTag(fragmentTag);
            mFt = childFragmentManager.beginTransaction();
        } else {
            newFragment = mFragmentManager.findFragmentByTag(fragmentTag);
            mFt = mFragmentManager.beginTransaction();
        }

        try {
            // Reflection needs a public no-argument constructor; failures here are only printed.
            newFragment = fragmentClass.newInstance();
            newFragment.setArguments(arguments);
        } catch (InstantiationException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        }

        // Adding keeps the fragment below in the container and lets Back pop the new one;
        // replacing removes what the container held and records nothing to undo.
        if (isShouldAddToBackStack) {
            mFt.add(containerResourceId, newFragment, fragmentTag);
            mFt.addToBackStack(fragmentTag);
        } else {
            mFt.replace(containerResourceId, newFragment, fragmentTag);
        }
        // commit runs later on the main thread, so the returned fragment may not yet be attached
        // when the caller gets it.
        mFt.commit();
        return newFragment;
    }

    public void clearFragmentsToPositionByTag(String tag) {

        if (mFragmentManager != null && tag != null) {
            int positionOfFragmentStack = -1;

            int stackCount = mFragmentManager.getFragments().size();

            // Searches the manager's current fragment list, not the back-stack entries, and stops
            // at the first tag match.
            for (int i = 0; i < stackCount; i++) {
                String loopTag = mFragmentManager.getFragments().get(i).getTag();
                if (loopTag.contentEquals(tag)) {
                    positionOfFragmentStack = i;
                    break;
                }
            }

            // A match at list index 0 is ignored. Example: list A,B,C,D and the tag of B give
            // index 1, so back-stack entries from index 2 upward are popped.
            if (positionOfFragmentStack > 0) {
                clearFragmentsToPosition(positionOfFragmentStack + 1);
            }

        }

    }

    public void clearFragments() {

        if (mFragmentManager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = mFragmentManager.getBackStackEntryAt(0);
            // Popping the first entry inclusively removes every back-stack entry, leaving only
            // fragments that were added without one.
            mFragmentManager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

    }

    public void clearFragmentsToPosition(int i_position) {

        if (mFragmentManager != null) {

            int stackCount = mFragmentManager.getBackStackEntryCount();

            // Example: 4 entries and position 2 pop entries 2 and 3, keeping 0 and 1; a position
            // at or past the count does nothing.
            if (stackCount > 0 && stackCount > i_position) {
                FragmentManager.BackStackEntry first = mFragmentManager.getBackStackEntryAt(i_position);
                mFragmentManager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

        }
    }

    public void popFragment() {
        mFragmentManager.popBackStack();
    }

    public void forceFragmentResumeIfHaveTo() {
        if (mFragmentManager != null) {

            int backStackEntryCount = mFragmentManager.getBackStackEntryCount();

            // Only with exactly one entry is the fragment at list index 1 resumed by a direct
            // onResume call; the fragment list then needs at least two members.
            if (backStackEntryCount == 1) {
                Fragment fragment = mFragmentManager.getFragments().get(1);
                if (fragment != null) {
                    fragment.onResume();
                }
            }
        }
    }

    public Fragment findFragmentByTag(String tag) {
        // Searches only the stored manager, not child managers used by nested swaps.
        return mFragmentManager.findFragmentByTag(tag);
    }

    public Fragment findFragmentById(int id) {
        return mFragmentManager.findFragmentById(id);
    }

    public void addOnBackStackChangedListener() {
        if (mFragmentManager != null) {
            mFragmentManager.addOnBackStackChangedListener(getBackStackListener());
        }

    }

    private FragmentManager.OnBackStackChangedListener getBackStackListener() {
        FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (mFragmentManager != null) {
                    int backStackEntryCount = mFragmentManager.getBackStackEntryCount();

                    if (backStackEntryCount > 0) {
                        // The entry count serves as a list index: with 2 entries the fragment at
                        // list index 1 gets onResume and, if it is a BaseFragment,
                        // refreshFragment. Nothing runs once the stack is empty.
                        Fragment fragment = mFragmentManager.getFragments().get(backStackEntryCount - 1);
                        if (fragment != null) {
                            fragment.onResume();
                            if (fragment instanceof BaseFragment) {
                                BaseFragment base = (BaseFragment) fragment;
                                base.refreshFragment();
                            }
                        }
                    }
                }
            }
        };
        return result;
    }
}
