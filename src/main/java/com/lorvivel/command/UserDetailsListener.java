/*
 * Parses a user details response into UserDetails and reports it when the status is 200, 201 or
 * 204, otherwise a fixed error text.
 */
package com.lorvivel.command;

import com.lorvivel.resources.user.UserDetails;

public class UserDetailsListener extends BaseListener {

    public UserDetailsListener(LoginResultListener resultListener, Object tag) {
        super(resultListener, tag);
    }

    @Override
    public void onResponse(Object o) {
        UserDetails data = UserDetails.fromJson(o);
        if (isSuccessStatus(data.getStatusCode())) {
            notifySuccess(data);
        } else {
            notifyError("Error fetching user details");
        }
    }

}
