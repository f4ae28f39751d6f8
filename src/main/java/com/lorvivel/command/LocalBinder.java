/*
 * Implements the ILorvivelServiceBinder stub by passing each call to a new executor, or to an
 * AuthorizedAppStore lookup, built with the stored context. Because each call creates a new
 * executor, no callback field is shared between calls.
 */
package com.lorvivel.command;

import android.content.Context;
import android.os.RemoteException;

import com.lorvivel.android.database.AuthorizedAppStore;
import com.lorvivel.sdk.callbacks.GetPermissionsRequestCallbacks;
import com.lorvivel.sdk.callbacks.GetSubscriptionsRequestCallbacks;
import com.lorvivel.sdk.callbacks.SubscriptionRequestCallbacks;
import com.lorvivel.sdk.object.SubscriptionRequest;
import com.lorvivel.sdk.service.ILorvivelServiceBinder;

public class LocalBinder extends ILorvivelServiceBinder.Stub {
    private Context context;

    public LocalBinder(Context context) {
        this.context = context;
    }

    @Override
    public void executeSubscriptionRequest(SubscriptionRequest subscriptionRequest, SubscriptionRequestCallbacks callback) throws RemoteException {
        new SubscriptionRequestExecutor(context).execute(subscriptionRequest, callback);
    }

    @Override
    public void getSubscriptions(String userUID, GetSubscriptionsRequestCallbacks callback) throws RemoteException {
        // The arguments are swapped for the executor: userUID becomes its param, which must be
        // non-empty or the callback gets code 7.
        new GetSubscriptionsRequestExecutor(context).getSubscriptions(callback, userUID);
    }

    @Override
    public boolean isApplicationAuthorizedInLorvivel(String clientPassword) {
        // clientPassword is used as the app id for the AuthorizedAppStore lookup; any stored match
        // gives true.
        return AuthorizedAppStore.getInstance().findByAppId(context,clientPassword) != null ? true : false;
    }

    @Override
    public void getPermissions(String clientPassword, GetPermissionsRequestCallbacks callback) {
        // clientPassword is passed on as the appUid that goes into the permissions URL.
        new GetPermissionsRequestExecutor(context).getPermissions(clientPassword, callback);
    }
}
