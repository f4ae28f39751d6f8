/*
 * Single callback that receives a CountryCodeObject together with its int index.
 */
package com.galtarel.shamir.ui.interfaces;

import com.galtarel.shamir.utils.objects.CountryCodeObject;

public interface I_CountryCodeSpinnerCallback {
    void onItemSelected(CountryCodeObject countryCode, int index);
}
