/*
 * Registers or unregisters an app's subscription to a named event on the server and mirrors the
 * result in the local subscriber table. execute stores the request, callbacks and preferences in
 * fields. It then checks in turn for callbacks, network, an access token and a known event
 * definition, and reports the first failure through notifyError with its own code. The action
 * string then selects createSubscription or deleteSubscription. Each runs an asynchronous API task
 * whose listener updates the table and reports through notifySuccess or notifyError. Both paths
 * share retryCount, and a RemoteException from the callbacks is caught and printed.
 */
package com.lorvivel.command;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.lorvivel.android.database.EventDefinitionTable;
import com.lorvivel.android.database.EventSubscriberTable;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.sdk.callbacks.SubscriptionRequestCallbacks;
import com.lorvivel.sdk.object.AppSubscription;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.sdk.object.SubscriptionRequest;
import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;

public class SubscriptionRequestExecutor {

  private Preferences settings;
  private SubscriptionRequest request;
  private SubscriptionRequestCallbacks callbacks;
  private Context context;
  /**
   * Starts at 1 for the first attempt and is incremented before each retry, so retries happen only
   * while it is below 3.
   */
  private int retryCount = 1;

  public SubscriptionRequestExecutor(Context context) {
    this.context = context;
  }

  @SuppressWarnings("deprecation")
  public void execute(SubscriptionRequest requestData, SubscriptionRequestCallbacks callbacks)
      throws RemoteException {
    this.request = requestData;
    this.callbacks = callbacks;
    // Loaded on each call; execute uses it only for the access token check.
    this.settings = Preferences.getInstance(context);

    if (callbacks == null) {
      // With no callbacks there is nobody to report to, so the request is dropped; notifyError
      // would throw here.
      Log.w(getClass().getSimpleName(), "Subscription Request : callbacks = null");
    } else if (!DeviceUtils.isNetworkAvailable(context)) {
      Log.w(getClass().getSimpleName(), "Subscription Request : no network");
      // Code 3 means no network here; the later checks use their own codes, 7 for a missing access
      // token and 11 for an unknown event name.
      notifyError(3, null, -1);
    } else if (TextUtils.isEmpty(settings.getAccessToken())) {
      Logger.log(context.getApplicationContext(), Logger.Level.ERROR, Logger.Category.SUBSCRIPTION,
          Logger.Type.DEFAULT, "SubscriptionRequestExecutor", "executeSubscriptionRequest()", "Invalid access token");
      notifyError(7, null, -1);
    } else {
      Object eventDefinition =
          EventDefinitionTable.getInstance().getEventDefinitionByName(context, request.getEventName());
      if (eventDefinition == null) {
        Logger.log(context.getApplicationContext(), Logger.Level.WARNING, Logger.Category.SUBSCRIPTION,
            Logger.Type.DEFAULT, "SubscriptionRequestExecutor", "executeSubscriptionRequest()", "Unknown event name");
        notifyError(11, null, -1);
      } else if (request.getAction().equalsIgnoreCase("com.lorvivel.android.ACTION_REGISTER_EVENT")) {
        createSubscription(request.getAppUid());
      } else if (request.getAction().equalsIgnoreCase("com.lorvivel.android.ACTION_UNREGISTER_EVENT")) {
        deleteSubscription(request.getAppUid());
      }
    }
  }

  /**
   * Logs only when method is not empty. The callback gets the request's event name, an empty
   * Bundle and the code.
   */
  protected void notifyError(int error, String method, int syncType) {
    if (!TextUtils.isEmpty(method)) {
      String message = String.format("FAILED: serverError: %s, method: %s", error, method);
      Logger.log(context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
          "SubscriptionRequestExecutor", "notifyError()", message);
    }

    try {
      callbacks.onFailure(request.getEventName(), new Bundle(), error);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  /**
   * The callback gets the request's own identifier, not one from the server, along with an empty
   * Bundle.
   */
  protected void notifySuccess(String method, int syncType) {
    String message = String.format("SUCCESS: %s", method);
    Logger.log(context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
        "SubscriptionRequestExecutor", "notifySuccess()", message);

    try {
      callbacks.onSuccess(request.getEventName(), new Bundle(), request.getIdentifier());
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  private void createSubscription(final String appUid) {
    new CreateSubscriptionTask(
        new ApiCall(context, appUid, ApiConfig.baseUrl, Request.Method.POST, new LoginResultListener() {

          @Override
          public void onResultSuccess(BaseResponseData result, Object object) {
            // A null result is reported with code 2 and is not retried.
            if (result != null) {
              Logger.log(context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
                  "SubscriptionRequestExecutor", "createSubscription()", "SUCCESS");
              // The stored row takes the event name, identifier, usage description and id from the
              // server's reply, and the app uid from the request.
              AppSubscription appSubscription = (AppSubscription) result;

              EventSubscriberTable.getInstance().insertSubscriber(context, appSubscription.eventName, appUid,
                  appSubscription.identifier, appSubscription.usageDescription, appSubscription.lorvivelId);
              notifySuccess("v1/subscriptions", 1);
            } else {
              notifyError(2, "v1/subscriptions", 1);
            }
          }

          @Override
          public void onResultError(String error, Object syncType) {
            // An error whose text contains the identifier-exists string resource is reported as
            // success without inserting a row.
            if (error.contains(context.getString(R.string.lorvivel_sdk_subscriptions_identifier_exists))) {
              Logger.log(context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
                  "SubscriptionRequestExecutor", "createSubscription()", "FAILED: " + error);
              notifySuccess("v1/subscriptions", 1);
            } else {
              // Retries call createSubscription again from inside the error callback, so there
              // are three attempts in total.
              if (retryCount < 3) {
                Log.w(getClass().getSimpleName(), "Subscription Request : failed, we'll retry to subscribe since we have " + retryCount + "/3 retries.");
                retryCount++;
                // Trace: the first failure moves retryCount from 1 to 2, the second from 2 to 3,
                // and the third sees 3 and reports code 2.
                createSubscription(appUid);
              } else {
                Logger.log(context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
                        "SubscriptionRequestExecutor", "createSubscription()", "FAILED: " + error);
                notifyError(2, "v1/subscriptions", 1);
              }

            }
          }

        }), request).execute();
  }

  private void deleteSubscription(final String appUid) {
    String identifier = request.getIdentifier();
    // With no identifier in the request, it is looked up in the local table by event name and app
    // uid. Zero or several matches fail with code 9 and make no server call.
    if (TextUtils.isEmpty(identifier)) {
      ArrayList<String> identifiers = EventSubscriberTable.getInstance().getSubscriptionIdentifiers(context,
          request.getEventName(), appUid);
      if (identifiers == null || identifiers.size() != 1) {
        Log.e(getClass().getSimpleName(), "Failed to query subscription identifier by event name: " + request
            .getEventName() + " and appId: " + appUid);
        notifyError(9, "v1/subscriptions", 3);
        return;
      }
      identifier = identifiers.get(0);
    }
    // Copied into a final local so the anonymous listener can use it.
    final String subscriptionIdentifier = identifier;

    // Unlike create, the delete task takes the chosen identifier and the request's access token
    // rather than the whole request.
    new DeleteSubscriptionTask(
        new ApiCall(context, appUid, ApiConfig.baseUrl, Request.Method.DELETE, new LoginResultListener() {

          @Override
          public void onResultSuccess(BaseResponseData result, Object object) {
            Logger.log(context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
                "SubscriptionRequestExecutor", "deleteSubscription()",
                "SUCCESS");
            // The row is deleted by the identifier sent to the server, which may come from the lookup above.
            EventSubscriberTable.getInstance().deleteBySubscriptionIdentifier(context, subscriptionIdentifier);
            notifySuccess("v1/subscriptions", 3);
          }

          @Override
          public void onResultError(String error, Object syncType) {
            if (retryCount < 3) {
              Log.w(getClass().getSimpleName(), "Delete Subscription Request : failed, we'll retry to delete subscription since we have " + retryCount + "/3 retries.");
              retryCount++;
              // A retry repeats the local lookup when the request had no identifier.
              deleteSubscription(appUid);
            } else {
              Logger.log(context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
                      "SubscriptionRequestExecutor", "deleteSubscription()", "FAILED: " + error);
              notifyError(2, "v1/subscriptions", 3);
            }

          }
        }), subscriptionIdentifier, request.getAccessToken()).execute();
  }
}
