/*
 * Downloads the user's authorized applications and their event subscriptions and copies them into
 * local stores. executeOnline queues a GET request. Its success listener passes the response to an
 * AsyncTask, which writes to AuthorizedAppStore and EventSubscriberTable in the background and
 * then broadcasts an update action. Failures go to handleRequestFailure and send no broadcast.
 * Both constructors only pass through to ServiceCommand, and fillJson adds nothing.
 */
package com.lorvivel.command;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.database.AuthorizedAppStore;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.data.response.AuthorizedAppData;
import com.lorvivel.sdk.object.AppSubscription;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncAuthorizedAppsCommand extends ServiceCommand {

	public SyncAuthorizedAppsCommand(Context context, JSONObject json) {
		super(context, json);
	}

	public SyncAuthorizedAppsCommand(Context context, Intent intent) {
		super(context, intent);
	}

	@Override
	public boolean requiresNetwork() {
		return true;
	}

	@Override
	public boolean isRepeatable() {
		return false;
	}

	@Override
	public void executeOnline() {

		// Built on ApiConfig.baseUrl, while the other requests in these commands use
		// ApiConfig.apiBaseUrl.
		String authorizedAppsUrl = ApiConfig.baseUrl + "api/users/authorized_applications";

		JsonRequest syncAuthorizedAppsRequest = new JsonRequest(settings, Request.Method.GET, authorizedAppsUrl, null, retryCount, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(final JSONObject result) {
				Logger.log(context, Logger.Level.INFO, Logger.Category.COMMAND, Logger.Type.CALLBACK, "SyncAutorizedAppsCommand", "executeOnline()", "SUCCESS");
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... voids) {
						try {
							AuthorizedAppStore as = AuthorizedAppStore.getInstance();
							JSONArray authorizedApps = result.optJSONArray("items");
							// A missing or empty "items" array returns early, but onPostExecute
							// still runs, so the update broadcast is sent even when nothing was
							// stored.
							if (authorizedApps == null || authorizedApps.length() == 0) {
								return null;
							}
							for (int i = 0; i < authorizedApps.length(); i++) {
								try {
									JSONObject appObj = authorizedApps.getJSONObject(i);
									AuthorizedAppData serverSideAppData = new AuthorizedAppData(appObj);
									// Only authorized apps not already in the store are added;
									// existing entries are not updated, and unauthorized apps are
									// not removed.
									if (serverSideAppData.isAuthorized()) {
										if (as.findByAppId(getContext(), serverSideAppData.mAppId) == null) {
											as.addApp(getContext(), serverSideAppData);
										}
									}

									// Subscriptions are inserted for every item, whether or not
									// its app was authorized or already stored.
									JSONArray subscriptions = appObj.optJSONArray("subscriptions");
									if (subscriptions != null) {
										for (int s = 0; s < subscriptions.length(); s++) {
											AppSubscription subscription = new AppSubscription(serverSideAppData.mAppId, subscriptions.optJSONObject(s));
											com.lorvivel.android.database.EventSubscriberTable.getInstance()
                                                    .insertSubscriber(getContext(),
                                                    subscription.eventName, serverSideAppData.mAppId
                                                            , subscription.identifier
                                                            , subscription.usageDescription, subscription.lorvivelId);
										}
									}
								} catch (JSONException e) {
									// A JSONException skips only this item. Any other exception
									// reaches the outer catch and ends the whole loop.
									e.printStackTrace();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					protected void onPostExecute(Void result) {
						Intent updateIntent = new Intent("com.lorvivel.android.ACTION_AUTRIZED_APP_UPDATE");
						// Runs after doInBackground on every path, including the early return and
						// the caught exceptions.
						context.sendBroadcast(updateIntent);
					}
				}.execute();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				handleRequestFailure(authorizedAppsUrl, 0);
				Logger.log(context, Logger.Level.ERROR, Logger.Category.COMMAND, Logger.Type.CALLBACK, "SyncAutorizedAppsCommand", "executeOnline()", "FAILED: " + error);
			}
		});
		syncAuthorizedAppsRequest.setSyncSource(syncSource.name());
		requestQueue.getQueue().add(syncAuthorizedAppsRequest);

	}

	@Override
	public void onStart() {

	}

	@Override
	public boolean needsLocation() {
		return false;
	}

	@Override
	protected void fillJson(JSONObject json) throws JSONException {

	}

}
