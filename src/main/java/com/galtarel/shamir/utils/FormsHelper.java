package com.galtarel.shamir.utils;

import android.content.Context;
import android.view.View;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.customWidgets.CustomEditText;

public class FormsHelper {


    /**
     * Check Widgets of login and sign up pages.
     * In case the form was filled inappropriately it sets the error text and
     * returns the error text.
     * In case the form filled successfully it returns null.
     * The name widget can be passed as null when it is not needed.
     *
     * @return String that contains the error text, null otherwise.
     */
    public static String checkLoginAndSignUpForm(
            Context i_context,
            CustomEditText cetName,
            CustomEditText cetEmail,
            CustomEditText cetPassword) {
        // Stays null when the context is null, so no field is checked in that case.
        String result = null;

        if (i_context != null) {
            String email = cetEmail.getText();
            boolean isEmailValid = GeneralMethods.isValidEmail(cetEmail.getText());
            String password = cetPassword.getText();
            String name = null;

            if (cetName != null) {
                name = cetName.getText();
            }
            // The checks run in order: name, email empty, email format, then password. Only the
            // first failing field gets an error shown. Passing a null name widget skips the name
            // check.
            if (cetName != null && name.length() == 0) {
                result = i_context.getString(R.string.err_empty_base, i_context.getString(R.string.hint_name));
                cetName.setErrorMessageVisibility(View.VISIBLE);
                cetName.setErrorMessage(result);
            } else if (email.length() == 0) {
                result = i_context.getString(R.string.err_empty_base, i_context.getString(R.string.hint_email));
                cetEmail.setErrorMessageVisibility(View.VISIBLE);
                cetEmail.setErrorMessage(result);
            } else if (!isEmailValid) {
                result = i_context.getString(R.string.invalid_email);
                cetEmail.setErrorMessageVisibility(View.VISIBLE);
                cetEmail.setErrorMessage(result);
            } else if (password.length() == 0) {
                result = i_context.getString(R.string.err_empty_base, i_context.getString(R.string.hint_password));
                cetPassword.setErrorMessageVisibility(View.VISIBLE);
                cetPassword.setErrorMessage(result);
            }
        }
        // This method never hides error messages from earlier calls.
        return result;
    }

}
