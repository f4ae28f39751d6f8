package com.lorvivel.command;

/**
 * Build flags shared with the other apps that carry the SDK.
 */
public class SdkFlags {

    public static final boolean isStaging = ApiConfig.useStaging;
}
