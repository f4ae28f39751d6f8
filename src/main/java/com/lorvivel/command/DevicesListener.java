/*
 * Parses a devices response into DevicesResponseData and reports it when its status is 200, 201 or
 * 204, otherwise a fixed error text.
 */
package com.lorvivel.command;

import com.lorvivel.resources.device.DevicesResponseData;

public class DevicesListener extends BaseListener {

    public DevicesListener(LoginResultListener resultListener, Object tag) {
        super(resultListener, tag);
    }

    @Override
    public void onResponse(Object o) {
        DevicesResponseData data = DevicesResponseData.fromJson(o);

        if (isSuccessStatus(data.getStatusCode())) {
            notifySuccess(data);
        } else {
            notifyError("Error fetching devices");
        }
    }

}
