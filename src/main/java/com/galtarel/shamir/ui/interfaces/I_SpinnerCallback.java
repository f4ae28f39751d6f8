/*
 * Single callback, onItemSelected, that receives an item string and its int index.
 */
package com.galtarel.shamir.ui.interfaces;

public interface I_SpinnerCallback {
    void onItemSelected(String item, int index);
}
