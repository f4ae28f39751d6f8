package com.galtarel.shamir.services.lorvivel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lorvivel.resources.authentication.AnonymousAuthenticateCallBack;
import com.lorvivel.resources.authentication.AnonymousAuthenticateData;
import com.lorvivel.resources.authentication.AnonymousAuthenticationStateListener;
import com.lorvivel.resources.authentication.AuthenticateCallback;
import com.lorvivel.resources.authentication.AuthenticateData;
import com.lorvivel.resources.authentication.AuthenticationState;
import com.lorvivel.sdk.object.AnonymousAuthenticationRequest;
import com.lorvivel.sdk.object.AuthenticationRequest;
import com.lorvivel.sdk.service.SubscriptionRequestCallbacks;
import com.lorvivel.standalonesdk.service.LorvivelApiClient;
import com.lorvivel.standalonesdk.util.Builder;
import com.lorvivel.standalonesdk.util.SDKUtils;
import com.galtarel.shamir.R;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.GetUserCodeResponse;
import com.galtarel.shamir.ui.interfaces.ILorvivelAnonymousFlowCallback;
import com.galtarel.shamir.ui.interfaces.ILorvivelCallback;
import com.galtarel.shamir.utils.Logger;
import com.galtarel.shamir.utils.SecurePreferences;

import java.util.Arrays;
import java.util.List;

/**
 * a manager class which handle lorvivel lifecycle during run time of application
 */
public class LorvivelManager
{
    /* Singleton field */
    private static LorvivelManager sInstance;

    /* Fields */
    private LorvivelApiClient mLorvivelApiClient;
    private ILorvivelAnonymousFlowCallback mAnonymousFlowCallback = null;


    /**
     * Check if Lorvivel Manager instance is created and return it, if not this method would created it and return it
     *
     * @return Lorvivel Manager object
     */
    public static LorvivelManager getInstance()
    {
        // Lazy creation without synchronization, so this must be called from one thread to keep a
        // single instance.
        if (sInstance == null)
            sInstance = new LorvivelManager();
        return sInstance;
    }

    /**
     * @return the lorvivel api client, or null before initLorvivelConnection was called
     */
    public LorvivelApiClient getClient()
    {
        // Null until initLorvivelConnection has run.
        return mLorvivelApiClient;
    }

    /**
     * init the lorvivel connection
     */
    public void initLorvivelConnection(Context applicationContext)
    {
        /* Create Builder */
        Builder builder = new Builder(applicationContext);

        /* Create Lorvivel Client */
        mLorvivelApiClient = builder.build();

        //configure api clint
        mLorvivelApiClient.setAppUid(applicationContext.getResources().getString(R.string.lorvivel_app_uid));
        // Uid and secret come from string resources and must be set before connect().
        mLorvivelApiClient.setAppSecret(applicationContext.getResources().getString(R.string.lorvivel_app_secret));

        //connect the api client
        mLorvivelApiClient.connect();
    }

    /**
     * a method to authenticate to lorvivel server
     */
    public void authenticateWithLorvivel(Activity activity, @NonNull String phoneNumber, final ILorvivelCallback callback)
    {
        // Nothing happens, and the callback is never called, when the client has not been
        // initialized.
        AuthenticationRequest request = new AuthenticationRequest();
        request.setPhone(phoneNumber);

        if (mLorvivelApiClient != null)
        {
            // Authentication starts only inside the forgetMe completion, so any previous user is
            // cleared before the new phone login.
            mLorvivelApiClient.forgetMe(activity, false, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg)
                {
                    // The request is reached from the anonymous class because it is effectively
                    // final.
                    mLorvivelApiClient.authenticate(request, new AuthenticateCallback() {
                        @Override
                        public void onSuccess(AuthenticateData authenticateData)
                        {
                            Log.i(getClass().getSimpleName(), "Successfully authenticate with lorvivel");

                            if (callback != null)
                                callback.onSuccess(authenticateData);
                        }

                        @Override
                        public void onFailure(int errorCode)
                        {
                            if (callback != null)
                                callback.onError(errorCode);
                            Log.e(getClass().getSimpleName(), "Failed to authenticate with lorvivel. Reason : " + SDKUtils.errorCodeToString(errorCode));
                        }
                    });
                    // Returning true marks the message as handled.
                    return true;
                }
            });
        }
    }

    /**
     * a method which disconnect lorvivel Api client
     */
    public void disconnect()
    {
        if (mLorvivelApiClient != null)
            mLorvivelApiClient.disconnect();
    }

    /**
     * Makes lorvivel forget the current user when logged in; the callback is invoked in either case
     */
    public void forgetMe(@NonNull Activity activity, final IForgetMeCallback callback)
    {
        // When there is no client or no logged-in user, the callback runs at once on the calling
        // thread instead of after the SDK call.
        if (mLorvivelApiClient != null && mLorvivelApiClient.isLoggedIn())
        {
            mLorvivelApiClient.forgetMe(activity, false, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg)
                {
                    if (callback != null)
                        callback.onForgetMe();
                    return true;
                }
            });
        } else if (callback != null)
            callback.onForgetMe();
    }

    public void forgetMe(@NonNull Activity activity)
    {
        forgetMe(activity, null);
    }

    /**
     * Forgets the current lorvivel user and then authenticates anonymously
     */
    public void anonymousAuthenticationFlow(Activity activity, ILorvivelAnonymousFlowCallback callBack)
    {
        // Stored in a field so later listener callbacks can reach it, and a new flow replaces the
        // callback of an earlier one.
        mAnonymousFlowCallback = callBack;
        forgetMe(activity, new IForgetMeCallback() {
            @Override
            public void onForgetMe()
            {
                continueAfterForgetMe();
            }
        });
    }

    /**
     * If the client is missing, failure is reported at once. An authenticate failure is logged and
     * reported to the flow callback.
     */
    private void continueAfterForgetMe()
    {
        if (mLorvivelApiClient != null)
        {
            // The current Firebase push token is passed into the anonymous request.
            String pushToken = FirebaseInstanceId.getInstance().getToken();
            AnonymousAuthenticationRequest request = new AnonymousAuthenticationRequest(pushToken);

            mLorvivelApiClient.authenticate(request, new AnonymousAuthenticateCallBack() {
                @Override
                public void onSuccess(AnonymousAuthenticateData authenticateData)
                {
                    Log.i(getClass().getSimpleName(), "Successfully requested authentication with lorvivel. LorvivelUserId = "
                            + authenticateData.getLorvivelUserId());

                    // The lorvivel user id is saved before the auth state listener is registered.
                    SecurePreferences.getInstance().setLorvivelUserId(authenticateData.getLorvivelUserId());

                    //this is where we set the temporary auth listener.
                    mLorvivelApiClient.registerAuthStateListener(silentStateListener);
                }

                @Override
                public void onFailure(int errorCode)
                {
                    Log.e(getClass().getSimpleName(), "Failed to authenticate with lorvivel. Reason : " + SDKUtils.errorCodeToString(errorCode));
                    if (mAnonymousFlowCallback != null)
                        mAnonymousFlowCallback.onFailedLorvivelFlow();
                }
            });
        } else
        {
            if (mAnonymousFlowCallback != null)
                mAnonymousFlowCallback.onFailedLorvivelFlow();
        }
    }

    /**
     * Listens for state changes after an anonymous authenticate request and removes itself once
     * the flow reaches a final state.
     */
    private AnonymousAuthenticationStateListener silentStateListener = new AnonymousAuthenticationStateListener() {
        @Override
        public void onStateChanged(AuthenticationState state)
        {
            switch (state)
            {
                // An intermediate state, so the listener stays registered.
                case AccessTokenRequested:
                    break;
                case AuthenticatedAnonymously:
                    // Subscribes to events and stores the access token before sending details to
                    // the server and unregistering.
                    subscribeToEvents();
                    SecurePreferences.getInstance().setLorvivelUserAccessToken(mLorvivelApiClient.getUserAccessToken());
                    sendLorvivelDataToWs();
                    mLorvivelApiClient.unregisterAuthStateListener();
                    break;
                case NotAuthenticated:
                case FailedReceivingAccessToken:
                    mLorvivelApiClient.unregisterAuthStateListener();
                    if (mAnonymousFlowCallback != null)
                        mAnonymousFlowCallback.onFailedLorvivelFlow();
                    break;
                default:
                    if (mAnonymousFlowCallback != null)
                        mAnonymousFlowCallback.onFailedLorvivelFlow();
                    break;
            }
        }
    };

    /**
     * Reports success to the flow callback only after the server accepted the details and the sent
     * flag was saved. Failure and an invalid token both report flow failure.
     */
    public void sendLorvivelDataToWs()
    {
        RequestsManager.getInstance().setLorvivelAnonymousUserDetails(new OnRequestManagerResponseListener<GetUserCodeResponse>() {
            @Override
            public void onRequestSucceed(GetUserCodeResponse result)
            {
                SecurePreferences.getInstance().setLorvivelUserDetailsSent(true);
                Logger.Log("");
                if (mAnonymousFlowCallback != null)
                    mAnonymousFlowCallback.onSuccessLorvivelFlow();
            }

            @Override
            public void onRequestFailed(String reason)
            {
                Logger.Log("");
                if (mAnonymousFlowCallback != null)
                    mAnonymousFlowCallback.onFailedLorvivelFlow();
            }

            @Override
            public void onInvalidToken()
            {
                Logger.Log("");
                if (mAnonymousFlowCallback != null)
                    mAnonymousFlowCallback.onFailedLorvivelFlow();
            }
        });
    }

    /**
     * use this method to subscribe to events you're interested in
     *
     * @param callback - objects that implements SubscriptionRequestCallbacks interface
     */
    public void subscribeToEvents(SubscriptionRequestCallbacks callback)
    {
        /* List of events the app is interested in */
        List<String> events = Arrays.asList("userStartedRunning", "userFinishedRunning",
                "userStartedWalking", "userFinishedWalking",
                "userStartedDriving", "userFinishedDriving",
                "userIsIdleFor2Hours");

        /* For each event, we subscribe to get notified when it happens */
        for (int i = 0; i < events.size(); i++)
        {
            String eventName = events.get(i);
            // Each identifier is the fixed prefix plus the event name, for example
            // "YourEventIdentifier_userStartedRunning".
            String eventIdentifier = "YourEventIdentifier_" + eventName;
            if (mLorvivelApiClient != null)
                mLorvivelApiClient.subscribeToEvent(eventName, eventIdentifier, callback);
        }
    }


    /**
     * Same events as the overload above, with results going to mSubscribeRequest, which only logs.
     */
    public void subscribeToEvents()
    {
        /* List of events the app is interested in */
        List<String> events = Arrays.asList("userStartedRunning", "userFinishedRunning",
                "userStartedWalking", "userFinishedWalking",
                "userStartedDriving", "userFinishedDriving",
                "userIsIdleFor2Hours");

        /* For each event, we subscribe to get notified when it happens */
        for (int i = 0; i < events.size(); i++)
        {
            String eventName = events.get(i);
            String eventIdentifier = "YourEventIdentifier_" + eventName;
            if (mLorvivelApiClient != null)
                mLorvivelApiClient.subscribeToEvent(eventName, eventIdentifier, mSubscribeRequest);
        }
    }

    /**
     * Per-event subscribe results are only logged.
     */
    private SubscriptionRequestCallbacks mSubscribeRequest = new SubscriptionRequestCallbacks() {
        @Override
        public void onSuccess(String eventName, Bundle eventParams, String eventIdentifier)
        {
            //if needed can be handle in events
            Logger.Log("");
        }

        @Override
        public void onFailure(String eventName, Bundle eventParams, int errorCode)
        {
            Logger.Log("");
        }
    };

    /**
     * a interface to forget me callback -
     * used when application want to wait until lorvivel api client forget current used user,
     * and then use api to do another work
     */
    private interface IForgetMeCallback
    {
        /**
         * Called once the forget step has finished or was skipped.
         */
        void onForgetMe();
    }
}
