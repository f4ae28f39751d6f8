package com.lorvivel.dashboard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.command.ApiCall;
import com.lorvivel.command.ApiConfig;
import com.lorvivel.command.AuthorizeRequestBuilder;
import com.lorvivel.command.ClientRegistrationBody;
import com.lorvivel.command.CoreManager;
import com.lorvivel.command.LoginResultListener;
import com.lorvivel.command.Preferences;
import com.lorvivel.dashboard.fragment.login.BaseLoginFragment;
import com.lorvivel.dashboard.fragment.login.PermissionsFragment;
import com.lorvivel.dashboard.fragment.login.PhoneAuthFragment;
import com.lorvivel.dashboard.fragment.login.SmsVerificationFragment;
import com.lorvivel.networkproxy.data.response.ApiResponse;
import com.lorvivel.networkproxy.data.response.AuthorizedAppData;
import com.lorvivel.resources.authentication.AuthenticateData;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.sdk.object.Permission;
import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The SDK's login screen for an app: shows what the app asks for, signs the user in or up with a
 * phone number and an SMS code, then authorizes the app and reports the result to the SDK client
 * by SDK_AUTHENTICATE_SUCCESSFUL or SDK_AUTHENTICATE_FAILED.
 *
 * Steps: permissions, then (when not signed in) phone number and SMS code, then authorization.
 */
public class AppAuthenticationLightActivity extends AppCompatActivity implements FlowController {

    private BaseLoginFragment.Mode mode = BaseLoginFragment.Mode.SDKPermissionsScreen;
    private AuthorizedAppData authorizedApp;
    private String appId;
    private String appSecret;
    private String appHashKey;
    private String phoneNumber;
    private String confirmationToken;
    private boolean authenticated;
    private boolean requestPending;
    private boolean authorizing;
    private boolean resultSent;

    private final BroadcastReceiver authenticationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onAuthenticationBroadcast(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorvivel_sdk_app_authentication_activity);

        Intent intent = getIntent();
        appId = intent.getStringExtra("com.lorvivel.android.EXTRA_APP_ID");
        appSecret = intent.getStringExtra("com.lorvivel.android.EXTRA_APP_SECRET");
        appHashKey = intent.getStringExtra("com.lorvivel.android.EXTRA_APP_HASH_KEY");
        phoneNumber = intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_NUMBER");

        IntentFilter filter = new IntentFilter("com.lorvivel.android.ACTION_AUTHENTICATION_COMPLETE");
        filter.addAction("com.lorvivel.android.ACTION_AUTHENTICATION_PHONE");
        filter.addAction("com.lorvivel.android.ACTION_AUTHENTICATION_CONFIRMATION");
        filter.addAction("com.lorvivel.android.ACTION_AUTHENTICATION_FAILED");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(authenticationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(authenticationReceiver, filter);
        }

        if (savedInstanceState == null) {
            showStep(new PermissionsFragment());
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(authenticationReceiver);
        super.onDestroy();
    }

    /**
     * Records what the broadcast tells about the user, lets the shown step react to it, then moves
     * on after a success.
     */
    protected void onAuthenticationBroadcast(Intent intent) {
        String action = intent.getAction();
        requestPending = false;
        BaseLoginFragment step = currentStep();
        if (step instanceof PhoneAuthFragment && ((PhoneAuthFragment) step).getPhoneNumber() != null) {
            phoneNumber = ((PhoneAuthFragment) step).getPhoneNumber();
        }

        if ("com.lorvivel.android.ACTION_AUTHENTICATION_COMPLETE".equals(action)) {
            authenticated = true;
        } else if ("com.lorvivel.android.ACTION_AUTHENTICATION_CONFIRMATION".equals(action)) {
            confirmationToken = intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_CONFIRMATION_TOKEN");
        } else if ("com.lorvivel.android.ACTION_AUTHENTICATION_PHONE".equals(action)) {
            // The server asks to log in again with the identifying token it sent.
            Intent login = new Intent(this, CommandService.class);
            login.putExtra("com.lorvivel.android.EXTRA_COMMAND", 1);
            login.putExtra("com.lorvivel.android.EXTRA_PHONE_NUMBER", phoneNumber);
            login.putExtra("com.lorvivel.android.EXTRA_PHONE_IDENTIFYING_TOKEN",
                    intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_IDENTIFYING_TOKEN"));
            startService(login);
            requestPending = true;
        }

        if (step != null) {
            step.onAuthenticationResult(intent);
        }
        if (!"com.lorvivel.android.ACTION_AUTHENTICATION_FAILED".equals(action)) {
            continueFlow();
        }
    }

    protected BaseLoginFragment currentStep() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.lorvivel_sdk_login_container);
        return fragment instanceof BaseLoginFragment ? (BaseLoginFragment) fragment : null;
    }

    protected void showStep(BaseLoginFragment step) {
        Bundle arguments = new Bundle();
        arguments.putString("com.lorvivel.android.EXTRA_APP_ID", appId);
        arguments.putString("com.lorvivel.android.EXTRA_PHONE_NUMBER", phoneNumber);
        arguments.putString("com.lorvivel.android.EXTRA_PHONE_CONFIRMATION_TOKEN", confirmationToken);
        step.setArguments(arguments);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.lorvivel_sdk_login_container, step)
                .commitAllowingStateLoss();
        // Run at once, so a second continueFlow call sees the new step and does not add it again.
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void onBackPressed() {
        BaseLoginFragment step = currentStep();
        if (step != null && step.handleBackPressed()) {
            return;
        }
        if (mode == BaseLoginFragment.Mode.SDKChangePhone && step instanceof SmsVerificationFragment) {
            confirmationToken = null;
            mode = BaseLoginFragment.Mode.LoginPhone;
            showStep(new PhoneAuthFragment());
            return;
        }
        // Leaving the flow before it ends reports a failure with no error code.
        sendResult(new Intent("com.lorvivel.android.SDK_AUTHENTICATE_FAILED"));
        super.onBackPressed();
    }

    private void sendResult(Intent result) {
        if (!resultSent) {
            resultSent = true;
            sendBroadcast(result);
        }
    }

    @Override
    public void setErrorState(int errorMsg) {
        Intent failed = new Intent("com.lorvivel.android.SDK_AUTHENTICATE_FAILED");
        failed.putExtra("com.lorvivel.android.SDK_AUTHENTICATE_DATA", errorMsg);
        sendResult(failed);
        finish();
    }

    @Override
    public BaseLoginFragment.Mode getMode() {
        return mode;
    }

    public void setMode(BaseLoginFragment.Mode mode) {
        this.mode = mode;
    }

    @Override
    public AuthorizedAppData getAuthorizedApp() {
        return authorizedApp;
    }

    @Override
    public void setAuthorizedApp(AuthorizedAppData appId) {
        this.authorizedApp = appId;
    }

    @Override
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Asks the server to authorize the app for these permissions for the signed-in user, then
     * stores the app's token, starts the user's sync and reports success when the event
     * definitions are synced.
     */
    @Override
    public void authorizePermissions(ArrayList<Permission> permissionsToBeAuthorized) {
        if (authorizing) {
            return;
        }
        authorizing = true;
        final ArrayList<String> names = new ArrayList<>();
        JSONArray permissions = new JSONArray();
        if (permissionsToBeAuthorized != null) {
            for (Permission permission : permissionsToBeAuthorized) {
                names.add(permission.getName());
                permissions.put(permission.getName());
            }
        }
        ClientRegistrationBody body = new ClientRegistrationBody(appId, appSecret, appHashKey, "android", permissions);
        ApiCall apiCall = new ApiCall(this, ApiConfig.baseUrl, 1, new LoginResultListener() {
            @Override
            public void onResultSuccess(BaseResponseData result, Object tag) {
                authorizing = false;
                Preferences preferences = Preferences.getInstance(AppAuthenticationLightActivity.this);
                ApiResponse response = (ApiResponse) result;
                String token = null;
                if (response.tokenData != null) {
                    token = response.tokenData.getToken();
                    preferences.setStringValue(appId, token);
                    if (!TextUtils.isEmpty(response.tokenData.getSdkToken())) {
                        preferences.setAccessToken(response.tokenData.getSdkToken());
                    }
                }
                final Intent success = new Intent("com.lorvivel.android.SDK_AUTHENTICATE_SUCCESSFUL");
                // Only the app the token was issued for (the app itself, or the requesting app
                // when this runs in the Lorvivel app) receives it.
                success.setPackage(authorizedApp != null ? authorizedApp.mPackageName : getPackageName());
                success.putExtra("com.lorvivel.android.SDK_AUTHENTICATE_DATA",
                        new AuthenticateData(token, preferences.getLorvivelId(), names));
                // As after an anonymous sign-in, the user's state is synced and success is reported
                // once the event definitions are in (the app subscribes to events on success).
                BroadcastReceiver definitionsDone = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        unregisterReceiver(this);
                        sendResult(success);
                        finish();
                    }
                };
                IntentFilter done = new IntentFilter("com.lorvivel.android.ACTION_EVENT_DEFINITION_DONE");
                if (Build.VERSION.SDK_INT >= 33) {
                    registerReceiver(definitionsDone, done, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(definitionsDone, done);
                }
                CoreManager.getInstance().resetState(AppAuthenticationLightActivity.this, appId);
            }

            @Override
            public void onResultError(String errorMessage, Object tag) {
                authorizing = false;
                setErrorState(2);
            }
        });
        new AuthorizeRequestBuilder(apiCall, body).enqueue();
    }

    @Override
    public boolean switchMode(BaseLoginFragment.Mode mode) {
        boolean changed = this.mode != mode;
        this.mode = mode;
        return changed;
    }

    /**
     * Moves to the step the user's state calls for: authorization once signed in, the SMS code
     * once one was sent, otherwise the phone number. Showing the current step again does nothing.
     */
    @Override
    public void continueFlow() {
        if (isFinishing() || requestPending) {
            return;
        }
        BaseLoginFragment step = currentStep();
        if (authenticated || NetworkUtils.isAuthenticated(this)) {
            if (step != null) {
                step.setLoading(true);
            }
            authorizePermissions(authorizedApp != null ? authorizedApp.mPermissions : null);
        } else if (!TextUtils.isEmpty(confirmationToken)) {
            if (!(step instanceof SmsVerificationFragment)) {
                showStep(new SmsVerificationFragment());
            }
        } else if (!(step instanceof PhoneAuthFragment)) {
            mode = BaseLoginFragment.Mode.LoginPhone;
            showStep(new PhoneAuthFragment());
        }
    }
}
