/*
 * Contract for switching the shown fragment, either sliding a new one in from the right or
 * replacing the current one, each with a back-stack choice. Overloads add a fragment name or four
 * animation arguments, and three of the four methods return a Fragment.
 */
package com.galtarel.shamir.ui.interfaces;

import android.support.v4.app.Fragment;

public interface IFragmentTransactionSupported {
    void navigateToFragmentFromRight(Fragment i_NewFragment, boolean i_ShouldAddToBackStack);

    Fragment navigateToFragmentFromRight(Fragment i_NewFragment, boolean i_ShouldAddToBackStack,
                                         String i_FragmentName);

    Fragment replaceFragment(Fragment i_ToFragment, boolean i_IsAddToBackStack);

    Fragment replaceFragment(Fragment i_ToFragment, boolean i_IsAddToBackStack,
                             int enter, int exit, int popEnter, int popExit);
}
