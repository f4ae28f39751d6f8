/*
 * Single callback, onItemSelected, that receives the chosen LanguageObject.
 */
package com.galtarel.shamir.ui.interfaces;

import com.galtarel.shamir.utils.objects.LanguageObject;

public interface ISpinnerLanguagesCallback {
    void onItemSelected(LanguageObject language);
}
