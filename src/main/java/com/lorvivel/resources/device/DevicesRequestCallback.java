package com.lorvivel.resources.device;

/**
 * Result of the known devices request.
 */
public interface DevicesRequestCallback {

    /**
     * @param devicesResponseData the known devices
     */
    void onSuccess(DevicesResponseData devicesResponseData);

    /**
     * @param errorCode the failure code, see {@link com.lorvivel.standalonesdk.util.SDKUtils#errorCodeToString(int)}
     */
    void onFailure(int errorCode);
}
