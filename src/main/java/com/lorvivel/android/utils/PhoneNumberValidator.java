/*
 * Checks only that the phone number text is non-empty; when it is empty, it shows a resource error
 * message on the given layout.
 */
package com.lorvivel.android.utils;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;

import com.lorvivel.standalonesdk.R;

public class PhoneNumberValidator {
    public static boolean validatePhoneNumber(final Context context, TextInputLayout errorLayout, final String phoneNumberEditText) {
        if(TextUtils.isEmpty(phoneNumberEditText)){
            errorLayout.setError(context.getResources().getString(R.string.lorvivel_sdk_error_msg_invalidate_phone_number));
            return false;
        }
        // A non-empty value returns true without clearing any error set earlier.
        return true;
    }
}
