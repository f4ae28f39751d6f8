package com.lorvivel.sdk.config;

/**
 * Keys shared between the SDK and the applications it answers.
 */
public class LorvivelConsts {

    /**
     * Int extra of an event registration response holding the failure code.
     */
    public static final String EXTRA_ERROR_CODE = "com.lorvivel.android.EXTRA_ERROR_CODE";
}
