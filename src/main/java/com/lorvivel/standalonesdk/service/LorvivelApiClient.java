/*
 * Wraps the base SDK client with the entry points an app calls: interactive and anonymous
 * authentication, event subscriptions, device pickers, places, user data queries, feedback and the
 * forget-me flow. Almost every public method first checks NetworkUtils.isAuthenticated, and on
 * failure it logs and returns. Otherwise it reports an analytics event and hands the work to a
 * request executor, local table or launcher, which answers through the caller's callbacks. Results
 * from other activities or processes come back through one-shot BroadcastReceivers registered on
 * mContext, or through callback stubs that re-post to the main looper. The AuthenticateManager
 * singleton in mAuthManager holds the authentication state shared by the authenticate, listener
 * and forget-me methods. The Preferences singleton stores the flags and tokens that later calls
 * read back.
 */
package com.lorvivel.standalonesdk.service;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.lorvivel.android.authentication.AuthenticateManager;
import com.lorvivel.android.authentication.BaseAuthenticateCallBack;
import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.CapabilityCache;
import com.lorvivel.android.database.DeviceTable;
import com.lorvivel.android.database.EventDefinitionTable;
import com.lorvivel.android.database.LabelTable;
import com.lorvivel.android.database.NodeTable;
import com.lorvivel.android.object.Label;
import com.lorvivel.android.object.Node2;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.service.DeviceStateMonitorService;
import com.lorvivel.android.utils.AnalyticsTracker;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.android.utils.GcmRegistrationStore;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.android.utils.PickersLauncher;
import com.lorvivel.android.utils.PlaceUtils;
import com.lorvivel.dashboard.activity.AppAuthenticationActivity;
import com.lorvivel.dashboard.activity.AppAuthenticationLightActivity;
import com.lorvivel.dashboard.activity.EventSimulationActivity;
import com.lorvivel.networkproxy.data.response.AuthCodeResponse;
import com.lorvivel.resources.authentication.AnonymousAuthenticateCallBack;
import com.lorvivel.resources.authentication.AnonymousAuthenticateData;
import com.lorvivel.resources.authentication.AnonymousAuthenticationStateListener;
import com.lorvivel.resources.authentication.AuthenticateCallback;
import com.lorvivel.resources.authentication.AuthenticateData;
import com.lorvivel.resources.authentication.AuthenticationState;
import com.lorvivel.resources.data.PickerCallback;
import com.lorvivel.resources.device.Capability;
import com.lorvivel.resources.device.DevicesRequestCallback;
import com.lorvivel.resources.insights.DailySummaryCallbacks;
import com.lorvivel.resources.insights.SleepProfileCallbacks;
import com.lorvivel.resources.place.AddPlaceCallback;
import com.lorvivel.resources.place.PlaceNode;
import com.lorvivel.resources.situation.SituationCallbacks;
import com.lorvivel.resources.user.UserDetailsCallbacks;
import com.lorvivel.resources.user.UserPhoneCallbacks;
import com.lorvivel.sdk.callbacks.GetPermissionsRequestCallbacks;
import com.lorvivel.sdk.callbacks.GetSubscriptionsRequestCallbacks;
import com.lorvivel.sdk.object.AnonymousAuthenticationRequest;
import com.lorvivel.sdk.object.AppSubscription;
import com.lorvivel.sdk.object.AuthenticationRequest;
import com.lorvivel.sdk.object.BaseAuthenticationRequest;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.sdk.object.EventDefinition;
import com.lorvivel.sdk.object.Permission;
import com.lorvivel.sdk.object.SubscriptionRequest;
import com.lorvivel.sdk.service.GetSubscriptionsCallbacks;
import com.lorvivel.sdk.service.SimulateEventCallBack;
import com.lorvivel.sdk.service.SubscriptionRequestCallbacks;
import com.lorvivel.sdk.util.Utils;
import com.lorvivel.standalonesdk.R;
import com.lorvivel.standalonesdk.util.Builder;
import com.lorvivel.standalonesdk.util.SDKUtils;
import com.lorvivel.command.ApiCall;
import com.lorvivel.command.ApiConfig;
import com.lorvivel.command.AppExtras;
import com.lorvivel.command.CapabilityExtras;
import com.lorvivel.command.CoreManager;
import com.lorvivel.command.DeviceNameExtras;
import com.lorvivel.command.DeviceRegistrationBody;
import com.lorvivel.command.DevicesRequestExecutor;
import com.lorvivel.command.FeedbackRequest;
import com.lorvivel.command.GetDailySummaryRequestExecutor;
import com.lorvivel.command.GetPermissionsRequestExecutor;
import com.lorvivel.command.GetSituationRequestExecutor;
import com.lorvivel.command.GetSleepProfileRequestExecutor;
import com.lorvivel.command.GetSubscriptionsRequestExecutor;
import com.lorvivel.command.GetUserDetailsRequestExecutor;
import com.lorvivel.command.GetUserPhoneRequestExecutor;
import com.lorvivel.command.LoginResultListener;
import com.lorvivel.command.PermissionActiveResolver;
import com.lorvivel.command.PostEventCommand;
import com.lorvivel.command.Preferences;
import com.lorvivel.command.ResultCallback;
import com.lorvivel.command.RevokePermissionsRequestExecutor;
import com.lorvivel.command.SilentUserRequest;
import com.lorvivel.command.SubscriptionRequestExecutor;
import com.lorvivel.command.SyncConfig;
import com.lorvivel.command.TimestampFlag;
import com.placer.client.Placer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the base client of the same simple name, so the fully qualified name in the extends
 * clause is required; the simple name would refer to this class itself.
 */
public class LorvivelApiClient extends com.lorvivel.sdk.service.LorvivelApiClient {

    /**
     * Shared authentication manager, assigned at the end of init. validateAuthentication, the
     * anonymous flow, the state-listener methods and forgetMe all use it, and the constructor
     * assigns it before any of them can be called.
     */
    private AuthenticateManager mAuthManager;

    /**
     * init runs only after super(builder) returns, so every local setup step works on a fully
     * constructed base client.
     */
    public LorvivelApiClient(Builder builder) {
        super(builder);
        init();
    }

    /**
     * Runs in a fixed order. It records whether the manifest declares fine location. Then, only
     * when the package from SDKUtils.getLorvivelPackage is not installed, it starts analytics and
     * initializes CoreManager with this app's label. Last, it fetches the authentication manager.
     * When that package is installed, CoreManager.init is skipped entirely.
     */
    private void init() {
        boolean isLocationFineAndCoarsePermissionsDefined = checkLocationPermission();

        // Computed once per client construction from the manifest, not from runtime grants, and
        // stored for later reads.
        Preferences.getInstance(getContext()).setLocationPermissionDefined(isLocationFineAndCoarsePermissionsDefined);

        if (!Utils.isPackageInstalled(SDKUtils.getLorvivelPackage(), getContext())) {
            AnalyticsTracker.getInstance().start(getContext());
            // A fresh SyncConfig gets only its label set here; every other field keeps its
            // default.
            SyncConfig syncConfig = new SyncConfig();
            syncConfig.label = CoreManager.getInstance().getAppLabel(getContext());
            CoreManager.getInstance().init(getContext(), syncConfig);
        }

        // The singleton is fetched through its fully qualified class, the same type as the
        // imported AuthenticateManager.
        mAuthManager = com.lorvivel.android.authentication.AuthenticateManager.getInstance();
    }

    @Override
    public void disconnect() {
        // The base disconnect runs first, then the analytics report. getMethodName resolves to
        // "disconnect" because it is called directly from this method.
        super.disconnect();
        AnalyticsTracker.getInstance().reportEventWithDetails(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
    }

    /**
     * Use this method to check if the user is logged into the Lorvivel application.
     *
     * @return true if the user is logged in the Lorvivel application, false
     *         otherwise.
     */
    public boolean isLoggedIn() {
        // Logged in means a non-empty access token in Preferences. Most other methods use
        // NetworkUtils.isAuthenticated instead, which is a separate check.
        return !TextUtils.isEmpty(Preferences.getInstance(getContext()).getAccessToken());
    }

    /**
     * Starts the authentication process with the Lorvivel application, and allow
     * third party applications initiated with the bootstrap process to utilize
     * Lorvivel data, a.k.a. "authorize" themselves.
     *
     * @param callbacks - The required callbacks that are being called upon authentication completion
     * @see AuthenticateCallback
     *
     * @return true if everything went fine, false otherwise(means you have to
     *         check the LogCat output).
     */
    public boolean authenticate(AuthenticateCallback callbacks) {
        // The two-argument overload replaces the null request with an empty AuthenticationRequest.
        // That request's null type then selects the light authentication activity.
        return authenticate(null, callbacks);
    }

    /**
     * The checks run in order and the first match wins. A missing appUid fails. An existing login
     * also fails, after first pushing the Authenticated state to the manager. A null callback
     * fails. Callers treat false as "do not start", so an already logged-in user never reaches the
     * caller's callback; only the state listener hears about it.
     */
    private boolean validateAuthentication(BaseAuthenticateCallBack callBack){

        boolean isInputValid = true;

        if(TextUtils.isEmpty(getAppUid())) {
             Log.e(getClass().getSimpleName(),
                        "Lorvivel sdk - authenticationRequest is nullable or you haven't set an appUid (LorvivelApiClient.setAppUid(String appUid).\n" +
                                        "Couldn't create authenticate request");
            isInputValid = false;
        } else if(isLoggedIn()) {
            Log.w(getClass().getSimpleName(), "Lorvivel sdk - don't need to authenticate, user is already logged in");
            //Set already logged in state
            mAuthManager.onStateChanged(AuthenticationState.Authenticated);
            isInputValid = false;
        } else if(callBack == null) {
            Log.e(getClass().getSimpleName(), "Lorvivel sdk - AuthenticateCallback is null");
            isInputValid = false;
        }

        return isInputValid;
    }

    /**
     * This API registers an anonymous user to the lorvivel platform
     *
     * @param authenticationRequest - a request holding the instance id token; your app's id and appSecret are taken from {@link LorvivelApiClient#getAppUid} {@link LorvivelApiClient#getAppSecret}
     * @param callback - the callback that would be called upon authentication's completion
     *
     * @return true if the registration request was sent, false otherwise(means you have to check the LogCat output).
     */
    public boolean authenticate(final AnonymousAuthenticationRequest authenticationRequest, final AnonymousAuthenticateCallBack callback) {
        // Becomes true only once the registration request is enqueued. The server's answer arrives
        // later through the listener below, so true does not mean the registration succeeded.
        boolean register = false;

        if(validateAuthentication(callback)) {
            String recipientId = authenticationRequest.getInstanceIdToken();
            // An empty instance id token fails synchronously with code 15, and the method still
            // returns false.
            if (TextUtils.isEmpty(recipientId)) {
                callback.onFailure(15);
            } else {
                // The Android ID fills two constructor arguments of DeviceRegistrationBody. The
                // time zone is the default zone's ID string, and the phone itself is described as
                // a device node built by DeviceUtils.
                String deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                final String appUid = getAppUid();
                String appSecret = getAppSecret();
                String timeZone = TimeZone.getDefault().getID();

                Node2 phone = DeviceUtils.createDeviceNode(getContext());

                DeviceRegistrationBody body = new DeviceRegistrationBody(timeZone, appUid, appSecret,
                        recipientId, deviceId, deviceId, phone);

                // The request goes to ApiConfig.apiBaseUrl, and the listener is the only consumer
                // of its response.
                SilentUserRequest silentUserRequest = new SilentUserRequest(
                        new ApiCall(getContext(), ApiConfig.apiBaseUrl, 1,
                                new LoginResultListener() {
                                    @Override
                                    public void onResultSuccess(BaseResponseData result, Object data) {

                                        Logger.logWithContext(getContext(), Logger.Level.INFO, Logger.Category.AUTHENTICATION,
                                                Logger.Type.CALLBACK, "LorvivelApiClient", "authenticate():anonymous", "SUCCESS");

                                        // The result is cast to AuthCodeResponse. The code is
                                        // handed to push authentication, and the user id is
                                        // persisted.
                                        AuthCodeResponse response = (AuthCodeResponse) result;
                                        String code = response.getCode();
                                        String lorvivelId = response.getUserLorvivelId();

                                        // Persisted before the caller's onSuccess, so anything the
                                        // callback triggers can already read the id from
                                        // Preferences.
                                        Preferences.getInstance(getContext()).setLorvivelId(lorvivelId);

                                        AnonymousAuthenticateData data1 = new AnonymousAuthenticateData(lorvivelId);

                                        // Receivers are enabled before the app hears of success,
                                        // as in the success branch of the interactive flow.
                                        CoreManager.setReceiversEnabled(mContext, true);

                                        // onSuccess fires before push authentication starts. Later
                                        // progress is reported only through the state listener set
                                        // with registerAuthStateListener.
                                        callback.onSuccess(data1);

                                        mAuthManager.setAppId(appUid);
                                        mAuthManager.startPushAuthentication(getContext(), code);
                                    }

                                    @Override
                                    public void onResultError(String errorCode, Object data) {

                                        // Every server error maps to code 16 for the caller; the
                                        // raw errorCode goes only to the log.
                                        callback.onFailure(16);

                                        Logger.logWithContext(getContext(), Logger.Level.ERROR, Logger.Category.AUTHENTICATION,
                                                Logger.Type.CALLBACK, "LorvivelApiClient", "authenticate():anonymous", "FAILED: " + errorCode);
                                    }
                                }), body);

                // Enqueued rather than executed inline, so the method returns before any response.
                silentUserRequest.enqueue();

                register = true;
            }
        }

        return register;
    }

    /**
     *A listener for receiving notifications of various lorvivel authentication states
     * @see AuthenticationState
     * @param listener the listener
     */
    public void registerAuthStateListener(AnonymousAuthenticationStateListener listener){
        // Passes the listener straight to the shared manager; unregisterAuthStateListener clears
        // it there.
        mAuthManager.setStateListener(listener);
    }

    /**
     * Unregisters previously registered a listener for lorvivel authentication states notifications
     */
    public void unregisterAuthStateListener(){
        mAuthManager.clearStateListener();
    }

    /**
     * Returns current lorvivel authentication state
     */
    public AuthenticationState getAnonymousAuthenticationState(){
        // Read from the shared manager. The confirm path of forgetMe's dialog resets this state.
        return mAuthManager.getAuthState();
    }

    /**
     * Starts the authentication screen.
     *
     * @param authenticationRequest - the request to use; if null an empty {@link AuthenticationRequest} is used
     *
     * If the request has a type other than the light authentication UI, the full authentication activity is opened
     * (from the Lorvivel application when it's installed, otherwise from this sdk); otherwise the light authentication activity is opened.
     *
     * @see AuthenticateCallback
     *
     * @return true if the authentication screen was started, false otherwise(means you have to check the LogCat output).
     */
    public boolean authenticate(AuthenticationRequest authenticationRequest,
                                final AuthenticateCallback callback) {
        // Ends true only when an activity was actually started.
        boolean isInputValid = false;

        if(validateAuthentication(callback)) {
            if (authenticationRequest == null) {
                // A replacement request starts with a null type, which selects the light UI below.
                authenticationRequest = new AuthenticationRequest();
            }

            // The app id and secret always come from this client and overwrite whatever the
            // request carried.
            authenticationRequest.setAppId(getAppUid());
            authenticationRequest.setAppSecret(getAppSecret());

            BroadcastReceiver receiver;
            // One-shot receiver: whichever of the two actions arrives first is delivered, and the
            // receiver then unregisters itself, so later broadcasts are ignored. If neither action
            // ever arrives, it stays registered on mContext.
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Any action other than the success one counts as failure; with this filter,
                    // that can only be the failed action.
                    if ("com.lorvivel.android.SDK_AUTHENTICATE_SUCCESSFUL".equals(intent
                            .getAction())) {
                        Log.i(getClass().getSimpleName(), "Lorvivel authentication completed successfully");
                        CoreManager.setReceiversEnabled(mContext, true);
                        // On success the AuthenticateData parcelable is read from the same extra
                        // key that carries the int error code on failure.
                        callback.onSuccess(intent
                                .<AuthenticateData>getParcelableExtra("com.lorvivel.android.SDK_AUTHENTICATE_DATA"));
                    } else {
                        Log.i(getClass().getSimpleName(), "Lorvivel authentication failed to complete");
                        // If the failure broadcast carries no int under that key, the callback
                        // receives 1.
                        callback.onFailure(intent.getIntExtra("com.lorvivel.android.SDK_AUTHENTICATE_DATA", 1));
                    }

                    context.unregisterReceiver(this);
                }
            };

            IntentFilter intentFilter = new IntentFilter(
                    "com.lorvivel.android.SDK_AUTHENTICATE_SUCCESSFUL");
            intentFilter.addAction("com.lorvivel.android.SDK_AUTHENTICATE_FAILED");

            // Registered before startActivity, so a result broadcast sent quickly cannot be
            // missed.
            mContext.registerReceiver(receiver, intentFilter);

            Intent authenticateIntent;

            // The full UI is chosen only for a non-null type other than LightAuthenticationUi. A
            // null type, as in the empty default request, falls through to the light activity.
            // Example: type null opens AppAuthenticationLightActivity, LightAuthenticationUi opens
            // the same, and any other type opens AppAuthenticationActivity.
            if (authenticationRequest.getType() != null && authenticationRequest.getType() != BaseAuthenticationRequest.AuthenticationType.LightAuthenticationUi) {
                // Lorvivel application is installed, use its authentication activity
                if(Utils.isPackageInstalled("com.lorvivel.weave", mContext)) {
                    authenticateIntent = new Intent();
                    // Uses an explicit component in another package, so the activity is addressed
                    // by package and class name rather than resolved from an action.
                    authenticateIntent.setComponent(new ComponentName(SDKUtils.getLorvivelPackage(), AppAuthenticationActivity.class.getName()));
                // Otherwise use the sdk's own authentication activity
                } else if (getContext() != null) {
                    authenticateIntent = new Intent(getContext(), AppAuthenticationActivity.class);
                    // Only this branch sets FROM_SDK and reports the two analytics events,
                    // including the welcome-flow one.
                    authenticateIntent.putExtra("com.lorvivel.android.FROM_SDK", true);
                    AnalyticsTracker.getInstance().reportEventWithDetails(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
                    AnalyticsTracker.getInstance().reportEventWithDetails(mContext, "Welcome Flow", "SDK pre account flow", "User Initialized a Connection With Sdk");
                } else {
                    authenticateIntent = null;

                    Log.w(getClass().getSimpleName(), "Can't authenticate with Lorvivel, context is null");
                    // Without a context, the callback fails with code 1, no activity starts and
                    // the method returns false.
                    callback.onFailure(1);
                }
            // Light authentication UI embedded in the sdk
            } else {
                authenticateIntent = new Intent(getContext(), AppAuthenticationLightActivity.class);
            }

            if (authenticateIntent != null) {
                // The hash is computed for this app's own package, choosing staging or production
                // by ApiConfig.useStaging.
                String appHash = Utils.getHashKeyForApp(mContext, mContext.getPackageName(), ApiConfig.useStaging);

                authenticateIntent.putExtra("com.lorvivel.android.EXTRA_APP_HASH_KEY", appHash);
                authenticateIntent.putExtra("com.lorvivel.android.EXTRA_APP_ID", authenticationRequest.getAppId());
                authenticateIntent.putExtra("com.lorvivel.android.EXTRA_APP_SECRET", authenticationRequest.getAppSecret());
                authenticateIntent.putExtra("com.lorvivel.android.EXTRA_PHONE_NUMBER", authenticationRequest.getPhone());

                // NEW_TASK is required because mContext need not be an Activity; on Android,
                // starting an activity from a non-activity context without this flag throws.
                authenticateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(authenticateIntent);
                isInputValid = true;
            }
        }

        return isInputValid;
    }

    /**
     * <p>
     * This method is deprecated.
     * Use {@link LorvivelApiClient#registerFirebaseToken(String)} instead.
     * </p>
     *
     * Receives the push service api key you've used.
     *
     * @param activity the activity within which this method being called.
     * @param firebaseToken the push service api key.
     * @deprecated Use {@link LorvivelApiClient#registerFirebaseToken(String)} instead.
     */
    @Deprecated
    public void registerPushServerApiKey(final Activity activity, String firebaseToken) {
        // Deprecated path that registers through GcmRegistrationStore.register, passing the
        // activity.
        GcmRegistrationStore gcmRegistrationStore = new GcmRegistrationStore();
        gcmRegistrationStore.register(activity, firebaseToken);
    }

    /**
     * <p>
     * This method is deprecated.
     * Use {@link LorvivelApiClient#registerFirebaseToken(String)} instead.
     * </p>
     *
     * Receives the Firebase token that Lorvivel sdk should to use for sending push notifications to user
     *
     * @param activity the activity within which this method being called.
     * @param firebaseToken - the firebase token
     * @deprecated Use {@link LorvivelApiClient#registerFirebaseToken(String)} instead.
     */
    @Deprecated
    public void registerFirebaseToken(final Activity activity, String firebaseToken) {
        // Deprecated path that uses registerWithToken, passing the activity.
        GcmRegistrationStore gcmRegistrationStore = new GcmRegistrationStore();
        gcmRegistrationStore.registerWithToken(activity, firebaseToken);
    }

    /**
     * Provides the Firebase token that Lorvivel sdk should use for sending push notifications to the user.
     *
     * @param firebaseToken - will be used for sending push notifications to the user.
     */
    public void registerFirebaseToken(String firebaseToken) {
        GcmRegistrationStore gcmRegistrationStore = new GcmRegistrationStore();
        // The application context is passed, so the call does not depend on any activity.
        gcmRegistrationStore.registerToken(mContext.getApplicationContext(), firebaseToken);
    }

    /**
     * Revokes the app's permissions for the user, optionally after confirming in a dialog.
     * When confirmed through the dialog, the Lorvivel command service is also stopped and the
     * authentication state is reset.
     *
     *  @param activity the activity where it supposes to open dialog (gets null if not needed)
     *  @param needDialog show or not Lorvivel dialog
     *  @param extraCallback extra callback
     */
    public void forgetMe(final Activity activity, boolean needDialog, final Handler.Callback extraCallback) {

        // When not authenticated, the method logs and, if extraCallback is given, sends arg1 1.
        // That is the same value sent after a completed revoke, so the caller continues as it
        // would after a forget.
        if (!NetworkUtils.isAuthenticated(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
            // Nobody to forget: the caller still goes on
            if (extraCallback != null) {
                Message message = new Message();
                message.arg1 = 1;
                extraCallback.handleMessage(message);
            }
        } else if(needDialog && activity == null) {
            Log.e(getClass().getSimpleName(), "Activity can't be null");
        }else {
            AnalyticsTracker.getInstance().reportEventWithDetails(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
            // Without a dialog, permissions are revoked and the location library is deactivated.
            // CommandService is not stopped and the auth state is not reset here, unlike the
            // dialog's confirm path.
            if (!needDialog) {
                revokePermissions(extraCallback);
                try {
                    // Class.forName probes whether the Placer library is on the classpath. When it
                    // is absent, the ClassNotFoundException is swallowed and Placer is never
                    // touched.
                    Class.forName("com.placer.client.Placer");
                    if(Placer.isActive(mContext)){
                        Placer.deactivate(mContext);
                    }
                } catch (ClassNotFoundException ignored) {
                }
            } else {
                final AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(activity);
                // The dialog is cancelable, so back or an outside tap reaches the cancel listener
                // below, which reports arg1 0.
                builder.setCancelable(true);
                builder.setTitle(mContext.getString(R.string.lorvivel_sdk_forget_me_title));
                builder.setMessage(mContext.getString(R.string.lorvivel_sdk_forget_me_text));
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsTracker.getInstance().reportEventWithDetails(mContext, "Disconnect App", "Permissions Screen", "Tap on Disconnect App from Lorvivel");
                        // The service stop and state reset run right after revokePermissions is
                        // called, without waiting for its result callback.
                        revokePermissions(extraCallback);
                        Intent serviceIntent = new Intent(mContext, CommandService.class);
                        mContext.stopService(serviceIntent);
                        if(mAuthManager != null) {
                            mAuthManager.resetAuthState();
                        }
                        try {
                            Class.forName("com.placer.client.Placer");
                            if(Placer.isActive(mContext)){
                                Placer.deactivate(mContext);
                            }
                        } catch (ClassNotFoundException ignored) {
                        }
                    }
                });
                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses cancel rather than dismiss, so the cancel listener fires and
                        // extraCallback receives arg1 0.
                        dialog.cancel();
                    }
                });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // arg1 0 is sent only from here, for a dialog closed without confirming;
                        // the confirmed path reports 1 through revokePermissions.
                        if (extraCallback != null) {
                            Message message = new Message();
                            message.arg1 = 0;
                            extraCallback.handleMessage(message);
                        }
                    }
                });
                builder.create().show();
            }
        }
    }

    /**
     * Returns the list of the app's subscriptions ({@link AppSubscription}) through the callbacks.
     */
    public void getSubscriptions(GetSubscriptionsCallbacks callbacks) {

        // When not logged in, the method returns without touching callbacks, so the caller hears
        // nothing.
        if (!NetworkUtils.isAuthenticated(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
            return;
        }

        try {
            AnalyticsTracker.getInstance().reportEventWithDetails(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());

            GetSubscriptionsRequestExecutor getSubscriptionsRequestExecutor = new GetSubscriptionsRequestExecutor(getContext());
            // Requests this app's own subscriptions; results come through the stub, which re-posts
            // them to the main thread.
            getSubscriptionsRequestExecutor.getOwnSubscriptions(createGetSubscriptionsCallbackStub(callbacks), getAppUid());

        } catch (Exception e) {
            e.printStackTrace();
            // An exception thrown while starting the request is reported as failure code 4, with
            // an empty Bundle, on the main thread, but only when callbacks is not null.
            if(callbacks != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callbacks.onFailure(new Bundle(), 4);
                    }
                });
            }
        }
    }

    /**
     *
     * @deprecated Use the {@link #subscribeToEvent(String, String, SubscriptionRequestCallbacks)}
     * @param eventName
     * @param displayName
     * @param withPushAuthentication
     * @param callbacks
     */
    @Deprecated
    public void subscribeToEvent(String eventName, String displayName, boolean withPushAuthentication, SubscriptionRequestCallbacks callbacks) {
        // withPushAuthentication is dropped; the call goes to the three-argument overload
        // unchanged otherwise.
        subscribeToEvent(eventName, displayName, callbacks);
    }

    /**
     * Registering your application for acceptance to request information of a specific event/situation of the user.
     *
     * @param eventName - the name of the event to subscribe to
     * @param displayName - the display name of your application
     * @param callbacks - the callback that occurs upon success/failure of the request
     *
     * @see SubscriptionRequestCallbacks
     */
    public void subscribeToEvent(String eventName, String displayName, SubscriptionRequestCallbacks callbacks) {
        // When not logged in, the method only logs; callbacks are never called.
        if(!NetworkUtils.isAuthenticated(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
        } else {
            // A null permission scope, and true to subscribe.
            subscribeAux(eventName, displayName, callbacks, null, true);
        }
    }

    /**
     * Same as the three-argument version, but forwards permissionScope into the
     * SubscriptionRequest.
     */
    public void subscribeToEvent(String eventName, String displayName, String permissionScope, SubscriptionRequestCallbacks callbacks) {
        if(!NetworkUtils.isAuthenticated(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
        } else {
            subscribeAux(eventName, displayName, callbacks, permissionScope, true);
        }
    }

    /**
     * Same as {@link #removeSubscription(String, String, SubscriptionRequestCallbacks)}, withPushAuthentication is ignored.
     * @param eventName
     * @param displayName
     * @param withPushAuthentication
     * @param callbacks
     */
    public void removeSubscription(String eventName, String displayName, boolean withPushAuthentication, SubscriptionRequestCallbacks callbacks) {
        removeSubscription(eventName, displayName, callbacks);
    }

    /**
     * Removes your application's subscription to a specific event/situation of the user.
     *
     * @param eventName - the name of the event to remove its subscription
     * @param displayName - the display name of your application
     * @param callbacks - the callback that occurs upon success/failure of the request
     *
     * see {@link #subscribeToEvent(String, String, SubscriptionRequestCallbacks)} for example of how you should implement SubscriptionRequestCallbacks
     */
    public void removeSubscription(String eventName, String displayName, SubscriptionRequestCallbacks callbacks) {
        if(!NetworkUtils.isAuthenticated(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
        } else {
            // Shares subscribeAux with subscribing; false selects the unregister action.
            subscribeAux(eventName, displayName, callbacks, null, false);
        }
    }

    /**
     * Validating the event name according to the current list of available events <br>
     *
     * @param eventName - the name of the event to subscribe to
     *
     * @return true if the event name is valid (an actual Lorvivel event), otherwise false (not an event name or not available)
     */
    public boolean shouldSubscribeToEvent(String eventName) {

        // False when not logged in, when the name is empty, or when the name is missing from the
        // local EventDefinitionTable. True only when a definition is found.
        boolean shouldSubscribeToEvent = false;

        if (!NetworkUtils.isAuthenticated(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
        } else if(TextUtils.isEmpty(eventName)){
            //Do nothing
        } else {
            //Check against the events table
            EventDefinition eDef = EventDefinitionTable.getInstance().getEventDefinitionByName(mContext, eventName);
            if(eDef != null){
                shouldSubscribeToEvent = true;
            }
        }

        return shouldSubscribeToEvent;
    }

    /**
     * Get the permissions for your application.
     * @param callbacks - the callback that occurs upon success/failure of the request
     *
     * @see Permission
     * @see GetPermissionsRequestCallbacks
     */
    public void getAppPermissions(GetPermissionsRequestCallbacks callbacks) {

        // Unlike most calls, no authentication check runs before the request. The analytics name
        // is a literal rather than the stack-derived name.
        AnalyticsTracker.getInstance().reportEventWithDetails(mContext, "Api Calls", "Sdk Internal Api Calls", "getAppPermissions");
        GetPermissionsRequestExecutor getPermissionsRequestExecutor = new GetPermissionsRequestExecutor(getContext());
        getPermissionsRequestExecutor.getPermissions(getAppUid(), callbacks);
    }

    /**
     * Retrieving information regarding your app subscriptions statuses
     *
     * @param permissions - The permissions that has been received via #getAppPermissions method
     *
     * @return The subscriptions along with their statuses.
     */
    public ArrayList<Permission> getPermissionStatus(ArrayList<Permission> permissions) {
        ArrayList<Permission> subscriptions;

        AnalyticsTracker.getInstance().reportEventWithDetails(mContext, "Api Calls", "Sdk Internal Api Calls", "getPermissionStatus");
        PermissionActiveResolver permissionActiveResolver = new PermissionActiveResolver(getContext());
        // Resolution is delegated entirely to PermissionActiveResolver on the list passed in.
        subscriptions = permissionActiveResolver.resolveActivePermissions(permissions);

        return subscriptions;
    }

    /**
     * Currently has no effect.
     */
    public void enableLogFile(boolean enable) {
    }

    /**
     * Set this to true to receive logs automatically to Lorvivel in background
     */
    @Deprecated
    public void enableAutomaticallySyncLogs(boolean enable) {
        boolean shouldShow = Preferences.getInstance(mContext).shouldSendBackgroundLog();
        if (shouldShow != enable) {
        }

        // The flag is saved no matter what its previous value was.
        Preferences.getInstance(mContext).setShouldSendBackgroundLog(enable);
        AnalyticsTracker.getInstance().reportEventWithDetails(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
    }

    /**
     * Let lorvivel handle if any of required and optional permission state has been changed
     */
    public void enableLorvivelHandingStateAlertMessages(boolean enable) {
        // Each nested call reports its own analytics event under its own method name, so one call
        // here produces three reports.
        enableLorvivelHandlePermissions(enable);
        enableLorvivelHandleSensorsState(enable);
        AnalyticsTracker.getInstance().reportEventWithDetails(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
    }

    /**
     * Let lorvivel to automatically handle if sensors are not available
     */
    public void enableLorvivelHandleSensorsState(boolean enable) {
        // Only stored in Preferences; it takes effect wherever that flag is read.
        Preferences.getInstance(mContext).setSensorStateAlert(enable);
        AnalyticsTracker.getInstance().reportEventWithDetails(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
    }

    /**
     * Let lorvivel to automatically handle if required permission state has been changed
     */
    public void enableLorvivelHandlePermissions(boolean enable) {
        // Only stored in Preferences, under the state-alert flag.
        Preferences.getInstance(mContext).setLorvivelHandlesStateAlert(enable);
        AnalyticsTracker.getInstance().reportEventWithDetails(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
    }

    /**
     * Enables or disables the pedometer, which uses more battery
     *
     * @param enable true to use the pedometer
     */
    public void enablePedometerWithHighBatteryUsage(boolean enable) {
        // Only stored in Preferences; nothing here starts or stops the pedometer.
        Preferences.getInstance(mContext).setShouldUsePedometer(enable);
        AnalyticsTracker.getInstance().reportEventWithDetails(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
    }

    /**
     * Retrieves the SDK version
     */
    public String getSdkVersion() {
        AnalyticsTracker.getInstance().reportEventWithDetails(mContext, "Api Calls", "Sdk Internal Api Calls", "getSdkVersion");
        // The version comes from DeviceUtils, not from the base client.
        return DeviceUtils.getSdkVersionName();
    }

    /**
     * Deprecated stub, always returns false.
     */
    @Deprecated
    public boolean isMissingDataForEvent(String lorvivelId) {
        Log.e("LorvivelApiClient", "isMissingDataForEvent() is deprecated and used as stub");
        return false;
    }

    /**
     * Deprecated stub, always returns false.
     */
    @Deprecated
    public boolean getMissingDataForEvent(String eventName, PickerCallback pickerCallback) {
        Log.e("LorvivelApiClient", "getMissingDataForEvent() is deprecated and used as stub");
        return false;
    }

    /**
     * Get user's places filtered by specified label type
     *
     * @param labelType label type
     * @return Array of user's places that that are filtered by specified label type
     */
    public ArrayList<PlaceNode> getUserPlaceByLabelType(String labelType) {

        // Returns null when not logged in and an empty list when no place matches, so callers must
        // tell the two apart.
        ArrayList<PlaceNode> places = null;

        if (!NetworkUtils.isAuthenticated(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
        } else {
            // get the list
            places = new ArrayList<>();

            // Only nodes of type "location" are considered. Each node carrying the label becomes a
            // PlaceNode built from its address, id and creation time.
            ArrayList<Node2> nodes = NodeTable.getInstance(mContext).getNodesByType(mContext, "location");
            for (Node2 node : nodes) {
                if (node.hasLabel(labelType)) {
                    places.add(new PlaceNode(node.address, node.lorvivelId, node.createdAt));
                }
            }
        }

        return places;
    }

    /**
     * Requests the list of user known devices, delivered through the callback
     *
     * @return true if fetching the user's known devices, false otherwise(means you have to
     *         check the LogCat output).
     */
    public boolean getKnownDevices(final DevicesRequestCallback devicesRequestCallback) {
        // True means the request was handed to the executor, not that devices were found; the
        // devices arrive in the callback.
        boolean isDevicesRequestValid = true;

        if (!NetworkUtils.isAuthenticated(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
            isDevicesRequestValid = false;
        } else {
            AnalyticsTracker.getInstance().reportEventWithDetails(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
            DevicesRequestExecutor devicesRequestExecutor = new DevicesRequestExecutor();
            devicesRequestExecutor.execute(mContext, getAppUid(), devicesRequestCallback);
        }

        return isDevicesRequestValid;
    }

    /**
     * Returns the list of capabilities that the knownDevices returned through
     * the DevicesRequestCallback
     */
    public ArrayList<Capability> getKnownCapabilities() {
        // Null when not logged in; otherwise whatever CapabilityCache currently holds.
        ArrayList<Capability> capabilities = null;

        if (!NetworkUtils.isAuthenticated(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
        } else {
            AnalyticsTracker.getInstance().reportEventWithDetails(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
            CapabilityCache capabilitiesCache = CapabilityCache.getInstance();
            capabilities = capabilitiesCache.getAll(mContext);
        }

        return capabilities;
    }

    /**
     * Returns true if there's at least 1 device with this capability is a known
     * device
     */
    public boolean hasDeviceWithCapability(String capabilityName) {
        // Scans every device node and its DeviceTable capabilities, matching names
        // case-insensitively and returning true at the first hit. Example: "Wifi" matches a
        // capability named "WIFI". An empty name logs and returns false.
        boolean hasDeviceWithCapability = false;
        if (!NetworkUtils.isAuthenticated(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
        } else if (!TextUtils.isEmpty(capabilityName)) {
            AnalyticsTracker.getInstance().reportEventWithDetails(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
            NodeTable nodeTable = NodeTable.getInstance(mContext);
            ArrayList<Node2> nodesOfDevices = nodeTable.getNodesByType(mContext, "device");
            for (int i = 0; i < nodesOfDevices.size(); i++) {
                Node2 node = nodesOfDevices.get(i);
                ArrayList<Capability> capabilities = DeviceTable.getInstance().getCapabilities(mContext, node.getName());
                for (int j = 0; j < capabilities.size(); j++) {
                    if (capabilityName.equalsIgnoreCase(capabilities.get(j).getName())) {
                        return true;
                    }
                }
            }
        } else {
            Log.e(getClass().getSimpleName(), "capabilityName can't be empty");
        }

        return hasDeviceWithCapability;
    }

    /**
     * Returns true if request for adding a device is started from the user. The
     * user will be presented with <br>
     * a device picker, and upon his selection and permission the method <br>
     * PickerCallback.onResult() will be called with the picker results object
     * <br>
     * (which means something interesting has happened, e.g. user has chosen the
     * picker, agreed to an auth flow, picker has failed ...
     */
    public boolean addDevice(final PickerCallback pickerCallback) {

        // Starts true and is flipped only by the login check; the picker result comes later
        // through pickerCallback.
        boolean isSuccessful = true;

        if (!NetworkUtils.isAuthenticated(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
            isSuccessful = false;
        } else {
            AnalyticsTracker.getInstance().reportEventWithDetails(mContext, "Api Calls", "Sdk Internal Api Calls", "addDevice");

            // The receiver is registered before the pickers open, so their result broadcast
            // reaches pickerCallback.
            setBroadcastForPicker(pickerCallback);
            // invoke Lorvivel Pickers
            PickersLauncher.getInstance().openPickers(
                    mContext,
                    Consts.PickersSelection.Services.ordinal(),
                    2,
                    Consts.PickersCookie.None,
                    true,
                    new AppExtras(getAppUid())
            );
        }

        return isSuccessful;
    }

    /**
     * Returns true if request for adding a device is started from the user. The
     * user will be presented with <br>
     * Lorvivel's device picker, and upon his selection and permission the method <br>
     * PickerCallback.onResult() will be called with the picker results object
     * <br>
     * (which means something interesting has happened, e.g. user has chosen the
     * picker, agreed to an auth flow, picker has failed ...
     *
     * @param deviceCapabilities array of capabilities the user must have to consider this action as success.
     */
    public boolean addDevice(final ArrayList<String> deviceCapabilities,
                             final PickerCallback pickerCallback) {
        // Stays false unless the pickers were opened.
        boolean isSuccessful = false;

        if (!NetworkUtils.isAuthenticated(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
        } else if (deviceCapabilities == null || deviceCapabilities.isEmpty()) {
            // A null or empty list is rejected before any receiver is registered.
            Log.e(getClass().getSimpleName(), "deviceCapabilities can't be empty.");
        } else {
            // sort the deviceCapabilities
            Collections.sort(deviceCapabilities);

            // Because the list is sorted first, the same set of capabilities always yields the
            // same analytics label, whatever order the caller used.
            String capabilitiesString = TextUtils.join(", ", deviceCapabilities);

            AnalyticsTracker.getInstance().reportEventFull(mContext, "Api Calls", "Sdk Internal Api Calls", "addDeviceCapabilities", capabilitiesString);

            setBroadcastForPicker(pickerCallback);
            // invoke Lorvivel Pickers
            PickersLauncher.getInstance().openPickers(
                    mContext,
                    Consts.PickersSelection.Services.ordinal(),
                    2,
                    Consts.PickersCookie.None,
                    true,
                    new CapabilityExtras(getAppUid(), deviceCapabilities)
            );

            isSuccessful = true;
        }

        return isSuccessful;
    }

    /**
     * Returns true if picker of specific device is launched.
     * <p/>
     * The user will be presented with a device picker for the
     * specific device passed in the deviceName param
     *
     */
    public boolean addDevice(String deviceName, final PickerCallback pickerCallback) {
        boolean isInputValid = false;

        if (!NetworkUtils.isAuthenticated(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
        } else if (TextUtils.isEmpty(deviceName)) {
            Log.e(getClass().getSimpleName(), "deviceName can't be empty.");
        } else if(DeviceTable.getInstance().getDeviceByName(mContext, deviceName) == null){
            Log.e(getClass().getSimpleName(), deviceName + " isn't a known device, you can use getKnownDevices method in order to receive devices' list.");
        } else{

            AnalyticsTracker.getInstance().reportEventFull(mContext, "Api Calls", "Sdk Internal Api Calls", "addDeviceSpecificDevice", deviceName);

            Log.i(getClass().getSimpleName(), "Trying to add device : " + deviceName);

            // Registered before the pickers open, as in the other overloads.
            setBroadcastForPicker(pickerCallback);

            // invoke Lorvivel Pickers
            PickersLauncher.getInstance().openPickers(
                    mContext,
                    Consts.PickersSelection.Services.ordinal(),
                    2,
                    Consts.PickersCookie.None,
                    true,
                    new DeviceNameExtras(getAppUid(), deviceName)
            );

            isInputValid = true;
        }

        return isInputValid;
    }

    /**
     * Add a place by coordinates
     *
     * @param label     - predefined Lorvivel label
     * @param latitude  - e.g. 37.3399709085
     * @param longitude - e.g. -121.888838434
     * @param extraData will be retrieved with the place
     * @param callback - to receive success callback
     * <a href="http://gis.stackexchange.com/a/8674">After 6 digits from the dot you can't approximate the location</a>
     */
    public boolean addPlace(String label, double latitude, double longitude, String address,
                            String extraData, final AddPlaceCallback callback) {
        // Starts true and is set false on each rejection. The missing-location case instead
        // returns false directly.
        boolean canAddPlace = true;

        if (!NetworkUtils.isAuthenticated(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated, will not add place.");
            canAddPlace = false;
        } else {
            // The label is lowercased before lookup, so "Home" and "home" find the same Label. A
            // null label stays null.
            String labelLower = label == null ? null : label.toLowerCase();
            Label l = LabelTable.getInstance().findLabelByValue(mContext, labelLower);

            if (l == null) {
                Log.e(getClass().getSimpleName(), "The label provided( " + label + ") isn't a valid Lorvivel label. Check out : https://docs.example/api/labels ->  are you sure the label is in that list?");
                canAddPlace = false;
            } else {
                // If both latitude and longitude are zero, then try to get the current location
                if (latitude == 0.0 && longitude == 0.0) {
                    // Needs the fine location permission at runtime; returns the most accurate
                    // cached fix, or null.
                    Location locationToUse = getLastKnownLocation();

                    // If after all the attempts the location is still null, then don't add the location
                    if (locationToUse == null) {
                        Log.e(getClass().getSimpleName(), "latitude and longitude are both 0, so Lorvivel wants to look for your user's current location, but the last known location is not available");
                        return false;
                    }

                    latitude = locationToUse.getLatitude();
                    longitude = locationToUse.getLongitude();
                }

                // Latitude must print with at least six digits after the decimal point and lie in
                // [-90, 90]. Example: 37.3399709085 passes, 37.5 fails the digit rule, and
                // 91.1234567 fails the range.
                if (!isValidCoordinate(latitude) || latitude > 90 || latitude < -90) {
                    Log.e(getClass().getSimpleName(), "Latitude should have at least 6 digits after decimal point, or between [-90,90]. " +
                            "Can't add this location. http://gis.stackexchange.com/a/8674");
                    // invalid coordinates
                    canAddPlace = false;
                } else if (!isValidCoordinate(longitude) || longitude > 180 || longitude < -180) {
                    // Longitude gets the same digit rule with the range [-180, 180]; for example,
                    // -121.888838434 passes.
                    Log.e(getClass().getSimpleName(), "Longitude should have at least 6 digits after decimal point, or between [-180,180]. " +
                            "Can't add this location. http://gis.stackexchange.com/a/8674");
                    // invalid coordinates
                    canAddPlace = false;
                } else {
                    AnalyticsTracker.getInstance().reportEventWithDetails(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
                    // Only a non-empty extraData is trimmed; null and empty values pass through
                    // unchanged.
                    extraData = TextUtils.isEmpty(extraData) ? extraData : extraData.trim();
                    // The outcome reaches the caller only through callback. The boolean return
                    // says only that the request was handed off.
                    PlaceUtils.addPlace(mContext, l, latitude, longitude, address, extraData, callback);
                }
            }
        }

        return canAddPlace;
    }

    /**
     * Returns the details of the user linked to the app
     */
    public void getUserDetails(final UserDetailsCallbacks callbacks) {

        // When not logged in, the method only logs and callbacks are never called. getUserPhone,
        // getDailySummary and getSleepProfile follow the same pattern.
        if (!NetworkUtils.isAuthenticated(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
        } else {
            AnalyticsTracker.getInstance().reportEventWithDetails(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
            GetUserDetailsRequestExecutor getUserDetailsRequestExecutor = new GetUserDetailsRequestExecutor(getContext());
            getUserDetailsRequestExecutor.getUserDetails(getAppUid(), callbacks);
        }
    }

    /**
     * Returns user phone number
     */
    public void getUserPhone(final UserPhoneCallbacks callbacks) {
        if (!NetworkUtils.isAuthenticated(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
        } else {
            AnalyticsTracker.getInstance().reportEventWithDetails(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
            GetUserPhoneRequestExecutor getUserPhoneRequestExecutor = new GetUserPhoneRequestExecutor(getContext());
            getUserPhoneRequestExecutor.getUserPhone(getAppUid(), callbacks);
        }
    }

    /**
     * Requests the user situation in the specified point in time (timestamp in milliseconds),
     * delivered through the callbacks
     */
    public void getUserSituation(SituationCallbacks callbacks, long timestamp) {
        if (!NetworkUtils.isAuthenticated(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
        } else if (timestamp <= 0) {
            Log.e(getClass().getSimpleName(), "timestamp can't be < 0");
        } else {
            AnalyticsTracker.getInstance().reportEventWithDetails(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
            GetSituationRequestExecutor getSituationRequestExecutor = new GetSituationRequestExecutor(getContext());
            // Converts milliseconds to whole seconds by integer division. Example: 1500000000999
            // becomes 1500000000.
            getSituationRequestExecutor.getSituation(new TimestampFlag(timestamp / 1000L, true), getAppUid(), callbacks);
        }
    }

    /**
     * Use this method to get the Lorvivel access token for the user.
     *
     * @return the access token, or null if one does not exist.
     */
    public String getUserAccessToken() {
        // Null when not logged in or when appUid is empty.
        String accessToken = null;

        if (!NetworkUtils.isAuthenticated(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
        } else if (!TextUtils.isEmpty(getAppUid())){
            Preferences sharedPref = Preferences.getInstance(mContext);
            // The token is stored under the appUid as its key, a different Preferences entry from
            // the getAccessToken value read by isLoggedIn.
            accessToken = sharedPref.getStringValue(getAppUid());
        }

        return accessToken;
    }

    /**
     * Requests the daily summary of the given day, delivered through the callbacks
     */
    public void getDailySummary(long dayTimestamp, DailySummaryCallbacks dailySummaryRequestCallbacks) {
        if (!NetworkUtils.isAuthenticated(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
        } else {
            AnalyticsTracker.getInstance().reportEventWithDetails(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
            GetDailySummaryRequestExecutor getDailySummaryRequestExecutor = new GetDailySummaryRequestExecutor(getContext());
            // dayTimestamp is passed as given, with no unit conversion, unlike getUserSituation.
            getDailySummaryRequestExecutor.getDailySummary(getAppUid(), dayTimestamp, dailySummaryRequestCallbacks);
        }

    }

    /**
     * Requests the user's sleep profile, delivered through the callbacks
     */
    public void getSleepProfile(long from, long to, SleepProfileCallbacks sleepProfileRequestCallbacks) {
        if (!NetworkUtils.isAuthenticated(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
        } else {
            AnalyticsTracker.getInstance().reportEventWithDetails(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());

           // from and to are passed unchanged; no order or range check is done here.
           GetSleepProfileRequestExecutor getSleepProfileRequestExecutor = new GetSleepProfileRequestExecutor(getContext());
           getSleepProfileRequestExecutor.getSleepProfile(getAppUid(), from, to, sleepProfileRequestCallbacks);
        }
    }

    /**
     * Starts the event simulation activity.
     *
     * Note: the activity will be started with the 'FLAG_ACTIVITY_NO_HISTORY' + 'FLAG_ACTIVITY_NEW_TASK' options
     */
    @Deprecated
    public boolean simulateAnEvent() {
        boolean isMethodCallValid = true;

        if (!NetworkUtils.isAuthenticated(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
            isMethodCallValid = false;
        } else {
            AnalyticsTracker.getInstance().reportEventWithDetails(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
            Intent intent = new Intent(mContext, EventSimulationActivity.class);

            // NO_HISTORY keeps the simulation screen off the back stack once the user leaves it;
            // NEW_TASK allows starting it from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);

            // Start the activity
            mContext.startActivity(intent);
        }

        return isMethodCallValid;
    }

    /**
     * Simulates the requested event at the Lorvivel backend
     *
     * @param lorvivelId id of the pre-saved event to be sent.
     */
    public void simulateAnEvent(final String lorvivelId, final SimulateEventCallBack callback) {
        if (!NetworkUtils.isAuthenticated(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
            // Unlike most methods, a missing login is reported to the callback, so callback must
            // not be null here.
            callback.onFailure(lorvivelId, "User must be logged in before trying to simulate an event");
        } else {
            // Both time arguments are the current time in whole seconds.
            PostEventCommand command = new PostEventCommand(System.currentTimeMillis() / 1000, System.currentTimeMillis() / 1000, lorvivelId, callback);
            command.post(mContext);
        }
    }

    /**
     * Sends positive/negative feedback on given event
     * @param lorvivelId
     * @param positiveFeedback
     */
    public void sendFeedbackOnEvent(String lorvivelId, boolean positiveFeedback){
        // The empty-id check runs before the login check, so no analytics is reported for an empty
        // id.
        if(TextUtils.isEmpty(lorvivelId)){
            Log.e(getClass().getSimpleName(), "lorvivelId is empty," + getMethodName() + " can't be initiated.");
        } else {
            if (!NetworkUtils.isAuthenticated(mContext)) {
                Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
            } else {
                AnalyticsTracker.getInstance().reportEventWithDetails(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());

                LoginResultListener loginResultListener = new LoginResultListener() {
                    @Override
                    public void onResultSuccess(BaseResponseData result, Object data) {

                        Logger.logWithContext(mContext, Logger.Level.INFO, Logger.Category.DEFAULT,
                                Logger.Type.CALLBACK, "LorvivelApiClient", "sendFeedbackOnEvent()", "SUCCESS");

                    }

                    @Override
                    public void onResultError(String errorCode, Object data) {

                        Logger.logWithContext(mContext, Logger.Level.ERROR, Logger.Category.DEFAULT,
                                Logger.Type.CALLBACK, "LorvivelApiClient", "sendFeedbackOnEvent()", "FAILED: " + errorCode);

                        Log.e(getClass().getSimpleName(), "Failed to send feedback to an event. Reason : " + errorCode);
                    }
                };

                // Targets ApiConfig.PRIMARY_ENDPOINT, unlike anonymous registration, which uses
                // apiBaseUrl.
                ApiCall apiCall = new ApiCall(mContext, ApiConfig.PRIMARY_ENDPOINT, 1, loginResultListener);

                // Carries the positive or negative flag. The static overload uses the constructor
                // without it.
                FeedbackRequest request = new FeedbackRequest(apiCall, lorvivelId, positiveFeedback);

                // Fire and forget: the outcome is only logged and never returned to the caller.
                request.enqueue();
            }
        }
    }

    /**
     * Sends positive feedback on given event
     * @param lorvivelId
     */
    public static void sendFeedbackOnEvent(final Context context, String lorvivelId){

        // Needs only a Context, not a client instance. It checks the context, the id and the login
        // in that order, and logs on the first failure.
        if(context == null){
            Log.e("LorvivelApiClient", "Context is null, sendFeedbackOnEvent can't be initiated.");
        } else {
            if (TextUtils.isEmpty(lorvivelId)) {
                Log.e(context.getClass().getSimpleName(), "lorvivelId is empty, sendFeedbackOnEvent can't be initiated.");
            } else if (!NetworkUtils.isAuthenticated(context)) {
                Log.e(context.getClass().getSimpleName(), "User isn't logged in, sendFeedbackOnEvent can't be initiated.");
            } else {
                LoginResultListener loginResultListener = new LoginResultListener() {
                    @Override
                    public void onResultSuccess(BaseResponseData result, Object data) {

                        Logger.logWithContext(context, Logger.Level.INFO, Logger.Category.DEFAULT,
                                Logger.Type.CALLBACK, "LorvivelApiClient", "sendFeedbackOnEvent()", "SUCCESS");
                    }

                    @Override
                    public void onResultError(String errorCode, Object data) {

                        Logger.logWithContext(context, Logger.Level.ERROR, Logger.Category.DEFAULT,
                                Logger.Type.CALLBACK, "LorvivelApiClient", "sendFeedbackOnEvent()", "FAILED: " + errorCode);

                        Log.e(getClass().getSimpleName(), "Failed to send feedback to an event. Reason : " + errorCode);
                    }
                };

                ApiCall apiCall = new ApiCall(context, ApiConfig.PRIMARY_ENDPOINT, 1, loginResultListener);

                // Built with the two-argument constructor, so no feedback flag is passed from
                // here.
                FeedbackRequest request = new FeedbackRequest(apiCall, lorvivelId);
                request.enqueue();
            }
        }
    }


    /**
     * Returns a sorted list of the names of events that have labels
     *
     * @return location base events list
     */
    public ArrayList<String> getLocationBasedEvents() {
        // The list is empty, never null, when the user is not logged in.
        ArrayList<String> locationBasedEvents = new ArrayList<>();

        if (!NetworkUtils.isAuthenticated(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
        } else {
            AnalyticsTracker.getInstance().reportEventWithDetails(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
            ArrayList<EventDefinition> allEventsDefinitions = EventDefinitionTable.getInstance().getAllEventDefinitions(mContext);
            // add events that has labels
            for (int i = 0; i < allEventsDefinitions.size(); i++) {
                // An event counts as location-based when getLabels finds at least one labelled
                // predefined param. getLabels looks the definition up again by name for each
                // event.
                if (!getLabels(allEventsDefinitions.get(i).getName()).isEmpty()) {
                    locationBasedEvents.add(allEventsDefinitions.get(i).getName());
                }
            }

            Collections.sort(locationBasedEvents, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    // Empty names sort after all others, and the rest use natural String order.
                    // Example: ["work", "", "home"] becomes ["home", "work", ""].
                    return TextUtils.isEmpty(lhs) ? 1 : (TextUtils.isEmpty(rhs) ? -1 : lhs.compareTo(rhs));
                }
            });
        }

        return locationBasedEvents;
    }

    /*<=======================================PRIVATE METHODS==========================================>*/

    private void revokePermissions(final Handler.Callback extraCallback) {
        // The boolean result is not inspected. The local logout and the arg1 1 message happen
        // whatever the server answered.
        ResultCallback resultCallbackStub = new ResultCallback() {
            @Override
            public void onResult(boolean result) {
                // Logout runs before extraCallback, so the caller is notified only after it.
                CoreManager.getInstance().logout(getContext());

                if(extraCallback != null) {
                    Message message = new Message();
                    message.arg1 =  1;
                    extraCallback.handleMessage(message);
                }
            }
        };

        RevokePermissionsRequestExecutor revokePermissions = new RevokePermissionsRequestExecutor(getContext());
        revokePermissions.revokePermissions(getAppUid(), resultCallbackStub);
    }

    private void subscribeAux(String eventName, String displayName, SubscriptionRequestCallbacks callbacks, String permissionScope, boolean isToSubscribe) {
        // Subscribing is allowed when the local event table is not yet initialized, since names
        // cannot be checked then, or when the name is a known event. shouldSubscribeToEvent
        // repeats the login check and logs if it fails.
        boolean allowSubscribing = !Preferences.getInstance(mContext).isEventTableInitialized() || shouldSubscribeToEvent(eventName);

        if(!allowSubscribing){
            Log.w(getClass().getSimpleName(), "Event " + eventName + " isn't a valid Lorvivel event, can't subscribe to this event.");
        } else {
            // The display name falls back to the event name when empty; for example, eventName "x"
            // with displayName "" gives "x". isToSubscribe picks the register or unregister
            // action, and the usage description is generated from the event name.
            SubscriptionRequest eventSubscriptionRequest = new SubscriptionRequest.Builder(TextUtils.isEmpty(displayName) ? eventName : displayName, eventName,
                    isToSubscribe ? "com.lorvivel.android.ACTION_REGISTER_EVENT" : "com.lorvivel.android.ACTION_UNREGISTER_EVENT", "Sample usage description for " + eventName, "all", permissionScope, getAppUid()).build();

            try {

                AnalyticsTracker.getInstance().reportEventWithDetails(mContext, "Api Calls", "Sdk Internal Api Calls", isToSubscribe ? "subscribeToEvent" : "removeSubscription");

                SubscriptionRequestExecutor subscriptionRequestExecutor = new SubscriptionRequestExecutor(getContext());
                // The app's callbacks are wrapped in a stub that re-posts every result to the main
                // looper.
                subscriptionRequestExecutor.execute(eventSubscriptionRequest, createRequestCallbackStub(callbacks));

            } catch (RemoteException e) {
                e.printStackTrace();
                // A RemoteException while starting is reported as code 4, with an empty Bundle, on
                // the main thread.
                if(callbacks != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callbacks.onFailure(eventName, new Bundle(), 4);
                        }
                    });
                }
            }
        }
    }

    /**
     * Adapts the app's callbacks to the stub type the executor expects. Each call is posted to the
     * main looper, so the app's callbacks run on the main thread whatever thread invokes the stub.
     * A null callbacks object silently drops the result.
     */
    private com.lorvivel.sdk.callbacks.SubscriptionRequestCallbacks.Stub createRequestCallbackStub(final SubscriptionRequestCallbacks callbacks){
        com.lorvivel.sdk.callbacks.SubscriptionRequestCallbacks.Stub callbacksStub = new com.lorvivel.sdk.callbacks.SubscriptionRequestCallbacks.Stub(){

            @Override
            public void onSuccess(final String eventName, final Bundle data, final String identifier) throws RemoteException {
                if(callbacks != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callbacks.onSuccess(eventName, data, identifier);
                        }
                    });
                }
            }

            @Override
            public void onFailure(final String eventName, final Bundle data, final int errorCode) throws RemoteException {
                if(callbacks != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callbacks.onFailure(eventName, data, errorCode);
                        }
                    });
                }
            }
        };
        return callbacksStub;
    }

    /**
     * Same main-thread re-posting for subscription lists. onFailure forwards only the error code,
     * with a new empty Bundle in place of the one received.
     */
    private GetSubscriptionsRequestCallbacks.Stub createGetSubscriptionsCallbackStub(final GetSubscriptionsCallbacks callbacks){
        GetSubscriptionsRequestCallbacks.Stub callbacksStub = new GetSubscriptionsRequestCallbacks.Stub(){

            @Override
            public void onSuccess(final List<AppSubscription> results) throws RemoteException {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callbacks.onSuccess(results);
                    }
                });
            }

            @Override
            public void onFailure(final Bundle bundle, final int errorCode) throws RemoteException {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callbacks.onFailure(new Bundle(), errorCode);
                    }
                });
            }
        };
        return callbacksStub;
    }

    /**
     * Get the labels of an event's predefined params
     *
     * @param eventName the event's name
     * @return an array list of the event's labels
     */
    private ArrayList<String> getLabels(String eventName) {
        // Returns an empty list, after logging an error, for an event missing from the table.
        ArrayList<String> labelsStringList = new ArrayList<String>();

        // Check if the event exist on the EventDefinition table
        EventDefinition eventDefinition = EventDefinitionTable.getInstance().getEventDefinitionByName(mContext, eventName);
        if (eventDefinition == null) {
            Log.e(getClass().getSimpleName(), "Event " + eventName + " isn't a lorvivel event.");
        } else {
            JSONObject predefinedParams = eventDefinition.mPredefinedParams;
            // check if the event has labels at all
            if (predefinedParams.length() == 0) {
                Log.i(getClass().getSimpleName(), "Event " + eventName + " has no labels, so nothing is missing");
            }

            Iterator<String> iterator = predefinedParams.keys();
            while (iterator.hasNext()) {

                // get the current param
                String key = iterator.next();
                // Each param is read as a JSON object, and only params with a "label" key
                // contribute their label string. Example: {"p1": {"label": "home"}, "p2": {}}
                // yields ["home"].
                JSONObject param = predefinedParams.optJSONObject(key);

                // if the param has a label, collect it
                if (param.has("label")) {
                    String label;
                    try {
                        label = param.getString("label");
                        labelsStringList.add(label);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return labelsStringList;
    }

    /**
     * Returns the name of the method that called it, for analytics and logging. On Android's
     * runtime, frame 3 of the current stack is that direct caller, so calling this through another
     * helper would return the helper's name instead. Any exception leaves "" as the result.
     */
    private String getMethodName() {
        String methodName = "";

        try {
            StackTraceElement[] ste = Thread.currentThread().getStackTrace();
            methodName = ste[3].getMethodName();
            Log.i(getClass().getSimpleName(), "Method : " + methodName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return methodName;
    }

    /**
     * Register with this action, in order to know if the user gave the
     * requested devices and if there were errors in the process
     */
    private void setBroadcastForPicker(final PickerCallback pickerCallback) {
        // Each call registers a new one-shot receiver for the pickers action on mContext; it
        // delivers one result and then unregisters itself.
        BroadcastReceiver receiver;
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing result extra is treated as true.
                pickerCallback.onResult(intent.getBooleanExtra("com.lorvivel.android.SDK_PICKER_RESULT",
                        true));
                context.unregisterReceiver(this);
            }
        };
        IntentFilter intentFilter = new IntentFilter("com.lorvivel.android.ACTION_PICKERS");

        mContext.registerReceiver(receiver, intentFilter);
    }

    /**
     * Counts the characters after the decimal point in Double.toString and requires at least six.
     * Example: 37.3399709085 has ten and passes, 37.5 has one and fails, and whole values such as
     * 90.0 always fail.
     */
    private boolean isValidCoordinate(double coordinate) {

        // http://gis.stackexchange.com/a/8674 -> after 6 digits you can't approximate
        boolean isValidCoordinate = false;
        String[] coordinateString = Double.toString(coordinate).split("\\.");
        if(coordinateString[1].length() >= 6){
            isValidCoordinate = true;
        } else {
            isValidCoordinate = false;
        }
        return isValidCoordinate;
    }

    /**
     * Requires only ACCESS_FINE_LOCATION; without it, the method logs and returns null. Otherwise
     * it checks the cached fix of every enabled provider and keeps the one with the smallest
     * accuracy radius; for example, a 5 m gps fix beats a 40 m network fix. No fresh fix is
     * requested, so null is returned when no provider has one cached.
     */
    private Location getLastKnownLocation() {
        Location currentLocation = null;
        if ((ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            Log.e(getClass().getSimpleName(), "latitude and longitude are both 0, so Lorvivel wants to look for your user's current location, but the location permissions are not granted, can't preform the method");
        } else {
            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = locationManager.getProviders(true);
            Location bestLocation = null;
            for (String provider : providers) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                // A smaller getAccuracy value means a tighter fix, so strict less-than keeps the
                // first fix among equals.
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    // Found best last known location
                    bestLocation = l;
                }
            }
            currentLocation = bestLocation;
        }
        return currentLocation;
    }

    /**
     * Starting Lorvivel service in foreground
     *
     * @param shouldRunAsForeground true to run the Lorvivel service in foreground, false otherwise
     */
    public void startLorvivelForeground(boolean shouldRunAsForeground) {
        // No login check runs here. The service is started even when the flag is false, and the
        // flag is persisted afterwards.
        Intent serviceIntent = new Intent(mContext, CommandService.class);
        serviceIntent.putExtra("activate_foreground", shouldRunAsForeground);
        mContext.startService(serviceIntent);

        Preferences.getInstance(getContext()).setLorvivelAsForeground(shouldRunAsForeground);

        // The change is also logged as a device state entry, asynchronously.
        DeviceStateMonitorService.logDeviceStateAsync(mContext, "foregroundFeature", String.valueOf(shouldRunAsForeground), Consts.Source.onChange);
    }

    /**
     * Reads the permissions requested in this app's manifest, not runtime grants. It returns true
     * only when ACCESS_FINE_LOCATION is listed; only fine location is looked for. A
     * NameNotFoundException leaves the result false.
     */
    private boolean checkLocationPermission() {

        boolean isLocationFineAndCoarsePermissionsDefined = false;
        Context context = getContext();

        try {
            String[] requestedPermissions = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;

            for (String permission : requestedPermissions) {
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                    isLocationFineAndCoarsePermissionsDefined = true;
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if(!isLocationFineAndCoarsePermissionsDefined) {
            Log.e("PERMISSIONS", "There is no ACCESS_FINE_LOCATION permission in manifest");
        }

        return isLocationFineAndCoarsePermissionsDefined;
    }

}
