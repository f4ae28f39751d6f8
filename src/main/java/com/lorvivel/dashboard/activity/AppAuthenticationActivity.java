package com.lorvivel.dashboard.activity;

/**
 * The login screen opened for the full authentication request type. It runs the same steps as
 * the light screen; the SDK client marks its start with the FROM_SDK extra.
 */
public class AppAuthenticationActivity extends AppAuthenticationLightActivity {
}
