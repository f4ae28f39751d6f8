/*
 * Request codes for runtime permission requests. Each of the six values from 14 to 19 is distinct,
 * so a result callback can tell which request came back.
 */
package com.galtarel.shamir.utils.constants;

public class PermissionConstants {
    public static final int PERMISSION_REQUEST_SMS = 19;
    public static final int PERMISSION_REQUEST_FACEBOOK_PROFILE_IMAGE = 18;
    public static final int PERMISSION_REQUEST_LOCATION = 16;
    public static final int PERMISSION_REQUEST_CAMERA = 15;
    public static final int PERMISSION_REQUEST_GALLERY = 14;
    public static final int PERMISSION_REQUEST_IMAGE_SHARING = 17;
}
