/*
 * Parses a capabilities response and reports it when its status is 200, 201 or 204, otherwise a
 * fixed error text.
 */
package com.lorvivel.command;

import com.lorvivel.networkproxy.data.response.CapabilityListResponse;

public class CapabilitiesListener extends BaseListener {

    public CapabilitiesListener(LoginResultListener resultListener, Object tag) {
        super(resultListener, tag);
    }

    @Override
    public void onResponse(Object o) {
        CapabilityListResponse userCapabilityResponse = CapabilityListResponse.parseCapabilities(o);

        if (isSuccessStatus(userCapabilityResponse.getStatusCode())) {
            notifySuccess(userCapabilityResponse);
        } else {
            notifyError("Error fetching user details");
        }
    }

}
