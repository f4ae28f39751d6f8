/*
 * Runs anonymous authentication as a process-wide singleton that asks the server for an access
 * token delivered by push. startPushAuthentication resets the attempt counters, registers for the
 * event-definition-done broadcast, schedules a retry and sends the first request. The push payload
 * then reaches parseAuthPush, which stores the tokens. The done broadcast leads to
 * authenticationCompleted, while expiry leads to authenticationFailed. Every state change goes
 * through onStateChanged, which posts the listener callback to the main thread.
 */
package com.lorvivel.android.authentication;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Base64;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.resources.authentication.AnonymousAuthenticationStateListener;
import com.lorvivel.resources.authentication.AuthenticationState;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.command.ApiCall;
import com.lorvivel.command.ApiConfig;
import com.lorvivel.command.CoreManager;
import com.lorvivel.command.LoginResultListener;
import com.lorvivel.command.Preferences;
import com.lorvivel.command.PushRequestData;
import com.lorvivel.command.RequestCommand;
import com.lorvivel.command.RequestQueueManager;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own state listener so that every transition stores authState and notifies the
 * registered listener the same way.
 */
public class AuthenticateManager implements AnonymousAuthenticationStateListener {

    /**
     * Created lazily by getInstance and shared by every caller, so all fields below hold the state
     * of a single authentication attempt at a time.
     */
    private static AuthenticateManager instance = null;
    private Handler mainHandler;
    private Runnable stateNotifier;
    private AuthenticationState authState;
    private AnonymousAuthenticationStateListener stateListener;
    /**
     * Records the context that registered pushRequestReceiver, so cancelPushRequest can unregister
     * it. A null value means no alarm receiver is registered.
     */
    private Context alarmReceiverContext;
    private PushRequestReceiver pushRequestReceiver;
    private IntentFilter receiverFilter;
    private AlarmPushScheduler alarmScheduler;
    private JobScheduler jobScheduler;
    private BroadcastReceiver eventDoneReceiver;
    /**
     * Set only inside parseAuthPush. unregisterEventReceiver does nothing until a push has reached
     * that point.
     */
    private Context eventReceiverContext;
    /**
     * Start time of the current attempt in epoch milliseconds, used by isAuthExpired for its
     * eight-hour limit.
     */
    private long authStartTime;
    private RequestCommand pendingRequest;
    /**
     * Used as the preferences key under which the received token is stored.
     */
    private String appId;
    private String pushRequestCode;
    /**
     * Counts sends in the current attempt. It is reset to 0 by startPushAuthentication and
     * incremented at the start of each sendAuthPushRequest.
     */
    private int retryCount;


    private AuthenticateManager() {
        eventDoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is compared case-insensitively. Any other action received here is
                // ignored.
                if (intent.getAction().equalsIgnoreCase("com.lorvivel.android.ACTION_EVENT_DEFINITION_DONE")) {
                    authenticationCompleted(context);
                }
            }
        };

        authState = AuthenticationState.NotAuthenticated;
        mainHandler = new Handler(Looper.getMainLooper());
        // Reads authState when it runs, not when it is posted. If several changes are posted
        // before the main thread runs them, each run reports the latest state.
        stateNotifier = new Runnable() {
            @Override
            public void run() {
                if (stateListener != null){
                    stateListener.onStateChanged(authState);
                }
            }};
    }


    /**
     * The first call constructs the instance. Later calls return the same object and its current
     * attempt state.
     */
    public static AuthenticateManager getInstance() {
        if (instance == null) {
            instance = new AuthenticateManager();
        }

        return instance;
    }


    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setStateListener(AnonymousAuthenticationStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void clearStateListener() {
        this.stateListener = null;
    }

    public AuthenticationState getAuthState() {
        return authState;
    }


    @Override
    public synchronized void onStateChanged(AuthenticationState state) {
        authState = state;
        mainHandler.postAtFrontOfQueue(stateNotifier);
    }


    public void startPushAuthentication(Context context, String pushRequestCode) {
        final Context appContext = context.getApplicationContext();

        Logger.log(appContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION, Logger.Type.DEFAULT, "AuthenticateManager",
                "startPushAuthentication()", "");

        // A request already in flight is cancelled together with its scheduled retry before the
        // new attempt replaces the request code.
        if (authState.equals(AuthenticationState.AccessTokenRequested)) {
            cancelPushRequest(appContext);
        }

        this.pushRequestCode = pushRequestCode;
        retryCount = 0;
        authStartTime = System.currentTimeMillis();
        // The state must be reset before sending. Otherwise a finished earlier attempt would make
        // sendAuthPushRequest report "Authentication completed" and return at once.
        onStateChanged(AuthenticationState.NotAuthenticated);

        IntentFilter filter = new IntentFilter("com.lorvivel.android.ACTION_EVENT_DEFINITION_DONE");
        registerAppReceiver(appContext, eventDoneReceiver, filter);

        // The retry is scheduled before the first send, so a later attempt exists even if the
        // immediate request fails.
        schedulePushRequest(appContext);

        sendAuthPushRequest(appContext, this.pushRequestCode, new LoginResultListener() {

            @Override
            public void onResultSuccess(BaseResponseData baseResponseData, Object sender) {
                Logger.log(appContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION,
                        Logger.Type.CALLBACK, "AuthenticateManager", "sendPushRequest()", "Success");
            }

            @Override
            public void onResultError(String error, Object sender) {
                Logger.log(appContext, Logger.Level.ERROR, Logger.Category.AUTHENTICATION,
                        Logger.Type.CALLBACK, "AuthenticateManager", "sendPushRequest()", "Failed: " + error);
            }
        });
    }


    public void sendAuthPushRequest(Context context, String pushRequestCode, LoginResultListener lrListener) {
        // The count is incremented before any check, so even rejected calls count. The first call
        // after startPushAuthentication makes it 1, and the eleventh call in one attempt (count 11
        // > 10) is treated as expired.
        ++retryCount;
        Context appContext = context.getApplicationContext();
        // A finished attempt, whether authenticated or failed, stops further sends and cancels any
        // remaining scheduled retries.
        if (isAuthenticationFinished()) {
            if (lrListener != null) lrListener.onResultError("Authentication completed", null);
            Logger.log(appContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION,
                    Logger.Type.DEFAULT, "AuthenticateManager", "sendPushRequest()", "already authenticated");
            cancelPushRequest(appContext);
            return;
        }

        if (isAuthExpired()) {
            if (lrListener != null) lrListener.onResultError("Authentication expired", null);
            authenticationFailed(context.getApplicationContext());
            return;
        }

        // The state is set before the request goes out so that parseAuthPush accepts the push that
        // answers it.
        onStateChanged(AuthenticationState.AccessTokenRequested);
        if (appContext != null) {
            PushRequestData requestData = new PushRequestData(pushRequestCode);
            ApiCall requestGetPushData = new ApiCall(appContext, ApiConfig.apiBaseUrl, 1, lrListener);
            // Kept in pendingRequest and tagged "pushRequestTag", so cancelPushRequest can drop it
            // from the shared request queue by that tag.
            pendingRequest = new RequestCommand(requestGetPushData, requestData);
            pendingRequest.execute("pushRequestTag");
        }
    }


    public void parseAuthPush(Context context, String pushPayload) {

        // A push is ignored unless a token request is in flight, for example after completion or
        // failure, or before any send.
        if (!authState.equals(AuthenticationState.AccessTokenRequested)) {
            Logger.log(context.getApplicationContext(), Logger.Level.INFO, Logger.Category.AUTHENTICATION,
                    Logger.Type.DEFAULT, "AuthenticateManager", "parseAuthPush",
                    "Not AccessTokenRequested state, wouldn't continue the auth");
            return;
        }

        Context appContext = context.getApplicationContext();

        // Checks the whole payload, not the inner content. A payload of six characters or fewer is
        // rejected without parsing.
        if (TextUtils.isEmpty(pushPayload) || pushPayload.length() <= 6) {
            Logger.log(appContext, Logger.Level.ERROR, Logger.Category.AUTHENTICATION, Logger.Type.DEFAULT, "AuthenticateManager",
                    "parseAuthPush()", "Invalid content: " + pushPayload);
            return;
        }

        try {
            eventReceiverContext = appContext;
            JSONObject jsonPayload = new JSONObject(pushPayload);
            String content = jsonPayload.optString("content");
            // The content is padded by 3 characters on each side and holds reversed Base64 JSON
            String encodedContent = content.substring(3, content.length() - 3);
            encodedContent = new StringBuilder(encodedContent).reverse().toString();
            byte[] base64Decoded = Base64.decode(encodedContent, android.util.Base64.DEFAULT);
            String base64DecodedStr = new String(base64Decoded, "UTF-8");
            JSONObject jsonContent = new JSONObject(base64DecodedStr);
            String accessToken = jsonContent.getString("token");
            String sdkToken = jsonContent.getString("sdkToken");
            // The "sdkToken" value becomes the stored access token, while "token" is stored under
            // the appId key. The core manager is then reset for that app id.
            Preferences.getInstance(appContext).setAccessToken(sdkToken);
            Preferences.getInstance(appContext).setStringValue(appId, accessToken);
            CoreManager.getInstance().resetState(appContext, appId);
        } catch (JSONException e) {
            Logger.logException(appContext, Logger.Level.ERROR, Logger.Category.AUTHENTICATION, "AuthenticateManager",
                    "parseAuthPush()", e);
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            Logger.logException(appContext, Logger.Level.ERROR, Logger.Category.AUTHENTICATION, "AuthenticateManager",
                    "parseAuthPush()", e);
            e.printStackTrace();
        }
    }


    public void schedulePushRequest(Context ctx) {
        // Devices on Lollipop or later use JobScheduler, and older ones fall back to an alarm with
        // a broadcast receiver. cancelPushRequest must branch on the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scheduleJobRequest(ctx);
        } else {
            scheduleAlarmRequest(ctx);
        }
    }


    public void cancelPushRequest(Context context) {
        Context appContext = context.getApplicationContext();
        // Queued or running network requests are cancelled on every API level before the scheduled
        // retry is removed.
        RequestQueueManager.getInstance(appContext).getRequestQueue().cancelAll("pushRequestTag");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (jobScheduler != null) {
                jobScheduler.cancel(123321);
                Logger.log(appContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION,
                        Logger.Type.DEFAULT, "AuthenticateManager", "cancelPushRequest() cancel job service", null);
            } else {
                Logger.log(appContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION,
                        Logger.Type.DEFAULT, "AuthenticateManager", "cancelPushRequest() JobScheduler is null", null);
            }
        } else {
            if (alarmReceiverContext != null) {
                alarmReceiverContext.unregisterReceiver(pushRequestReceiver);
                // The context and scheduler are cleared so the next scheduleAlarmRequest builds a
                // new scheduler and registers its receiver again.
                alarmReceiverContext = null;
            }
            if (alarmScheduler != null) {
                alarmScheduler.cancelAlarm();
                alarmScheduler = null;
            }
            Logger.log(appContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION,
                    Logger.Type.DEFAULT, "AuthenticateManager", "cancelPushRequest() cancel push request alarm", null);
        }
    }


    public void scheduleAlarmRequest(Context context) {
        Context appContext = context.getApplicationContext();
        // The scheduler and receiver are created and registered only once per attempt. Repeated
        // calls reuse them and only schedule another alarm.
        if (alarmScheduler == null) {
            alarmScheduler = new AlarmPushScheduler(appContext);

            final String ACTION_ALARM_RETRY_PUSH_REQUEST = "action.alarm.retry_push_request";

            pushRequestReceiver = new PushRequestReceiver();
            receiverFilter = new IntentFilter(ACTION_ALARM_RETRY_PUSH_REQUEST);
            registerAppReceiver(appContext, pushRequestReceiver, receiverFilter);
        }
        alarmReceiverContext = appContext;
        alarmScheduler.scheduleAlarm(appContext, pushRequestCode);
        Logger.log(appContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION,
                Logger.Type.DEFAULT, "AuthenticateManager", "schedulePushRequest()", null);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void scheduleJobRequest(Context context) {
        Context appContext = context.getApplicationContext();
        jobScheduler = (JobScheduler) appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Always uses the same job id, so scheduling again replaces the pending job instead of
        // adding a second one. cancelPushRequest cancels by that id.
        JobInfo.Builder builder = new JobInfo.Builder(123321,
                new ComponentName(appContext, PushRequestJobService.class));
        PersistableBundle extras = new PersistableBundle();
        // The job runs apart from this call, so it receives the request tag and the current push
        // request code as extras.
        extras.putString("REQUEST_TAG", "pushRequestTag");
        extras.putString("REQUEST_CODE", pushRequestCode);
        builder.setExtras(extras);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        // 3 × 60 × 1000 = 180,000 ms, so the job waits at least three minutes and backs off
        // exponentially from that same base on retry.
        builder.setMinimumLatency(3 * 60 * 1000);
        builder.setBackoffCriteria(3 * 60 * 1000, JobInfo.BACKOFF_POLICY_EXPONENTIAL);
        jobScheduler.schedule(builder.build());
        Logger.log(appContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION,
                Logger.Type.DEFAULT, "AuthenticateManager", "schedulePushRequestJob()", null);
    }


    public void authenticationCompleted(Context context) {
        Context appContext = context.getApplicationContext();
        // Retries are cancelled first, so no further request is sent once completion is known.
        cancelPushRequest(appContext);

        appContext.sendBroadcast(new Intent("com.lorvivel.android.SDK_AUTHENTICATE_SUCCESSFUL"));
        // The completion time is saved before the state change, so a listener reacting to
        // AuthenticatedAnonymously can read it.
        Preferences.getInstance(appContext).setLastAuthenticationTime(System.currentTimeMillis());
        onStateChanged(AuthenticationState.AuthenticatedAnonymously);
        unregisterEventReceiver();
        Logger.log(appContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION,
                Logger.Type.DEFAULT, "AuthenticateManager", "authenticationCompleted()", null);
    }


    public void authenticationFailed(Context context) {
        Context appContext = context.getApplicationContext();
        // Retries are cancelled and the receiver unregistered even when the attempt had already
        // finished.
        cancelPushRequest(appContext);
        unregisterEventReceiver();
        // An already finished attempt keeps its state, and no failure broadcast is sent.
        if (isAuthenticationFinished()) {
            Logger.log(appContext, Logger.Level.ERROR, Logger.Category.AUTHENTICATION, Logger.Type.DEFAULT, "AuthenticateManager",
                    "authenticationFailed()", "already authenticated");
            return;
        }

        Logger.log(appContext, Logger.Level.ERROR, Logger.Category.AUTHENTICATION, Logger.Type.DEFAULT, "AuthenticateManager",
                "authenticationFailed()", null);
        appContext.sendBroadcast(new Intent("com.lorvivel.android.SDK_AUTHENTICATE_FAILED"));
        onStateChanged(AuthenticationState.FailedReceivingAccessToken);
    }


    private boolean isAuthenticated(){
        boolean isAuthenticated = AuthenticationState.AuthenticatedAnonymously.equals(authState) ||
                AuthenticationState.Authenticated.equals(authState);
        return isAuthenticated;
    }


    private boolean isAuthenticationFinished() {
        return isAuthenticated() || AuthenticationState.FailedReceivingAccessToken.equals(authState);
    }


    private boolean isAuthExpired() {
        // 8 × 60 × 60 × 1000 = 28,800,000 ms, which fits in an int. An attempt expires after eight
        // hours or after more than ten sends.
        final int MAX_AUTH_TIME_MIL = 8 * 60 * 60 * 1000;
        final int MAX_RETRY_COUNT = 10;
        boolean timeout = (System.currentTimeMillis() - authStartTime) > MAX_AUTH_TIME_MIL;
        boolean exceededRetryLimit  = retryCount > MAX_RETRY_COUNT;
        return timeout | exceededRetryLimit;
    }


    public boolean isAuthPending() {
        // True only while the attempt has neither expired nor reached an authenticated or failed
        // state.
        return !(isAuthExpired() | isAuthenticationFinished());
    }


    private static void registerAppReceiver(Context ctx, BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 a receiver registered at runtime must declare whether it is exported. These
        // receivers are registered as not exported, so broadcasts from other apps do not reach
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ctx.registerReceiver(receiver, filter);
        }
    }


    private void unregisterEventReceiver() {
        // Does nothing if no push has set eventReceiverContext. After unregistering, the context
        // is cleared so a second call is harmless.
        if (eventReceiverContext != null && eventDoneReceiver != null) {
            eventReceiverContext.unregisterReceiver(eventDoneReceiver);
            eventReceiverContext = null;
        }

    }

    public void resetAuthState(){
        // Only the state and the listener notification change. Scheduled retries, registered
        // receivers and counters are left as they are.
        onStateChanged(AuthenticationState.NotAuthenticated);
    }
}
