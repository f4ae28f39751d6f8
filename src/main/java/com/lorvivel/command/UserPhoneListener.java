/*
 * Parses a user phone response into UserPhone and reports it when the status is 200, 201 or 204,
 * otherwise a fixed error text.
 */
package com.lorvivel.command;

import com.lorvivel.resources.user.UserPhone;

public class UserPhoneListener extends BaseListener {

    public UserPhoneListener(LoginResultListener resultListener, Object tag) {
        super(resultListener, tag);
    }

    @Override
    public void onResponse(Object o) {
        UserPhone data = UserPhone.fromJson(o);
        if (isSuccessStatus(data.getStatusCode())) {
            notifySuccess(data);
        } else {
            notifyError("Error fetching user phone");
        }
    }

}
