/*
 * Creates or deletes a server-side push subscription for one application and event, chosen by the
 * registration action in the Intent. A successful POST records the subscription in
 * EventSubscriberTable, and a successful DELETE removes it. Each outcome that reaches a callback
 * or an early return is reported through NetworkUtils as success, or as failure with a numeric
 * code. sendSubscriptionCommand starts CommandService with code 50, which CommandFactory maps back
 * to this class. Only the Intent constructor yields a usable instance, since the JSON one throws
 * and fillJson writes nothing.
 */
package com.lorvivel.command;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeApplicationToEventCommand extends ServiceCommand {

	private String eventName;
	private String registrationAction;
	private String applicationId;
	/**
	 * Taken from the extra when present. Otherwise addSubscription generates one and
	 * removeSubscription looks one up, and the field is overwritten so both response callbacks use
	 * the final value.
	 */
	private String subscriptionIdentifier;
	private String token;
    private static final String TAG = SubscribeApplicationToEventCommand.class.getSimpleName ();

	public SubscribeApplicationToEventCommand(Context context, Intent intent) {
		super(context, intent);
		eventName = intent.getStringExtra("com.lorvivel.android.EXTRA_EVENT_NAME");
		registrationAction = intent.getStringExtra("com.lorvivel.android.EXTRA_REGISTRATION_ACTION");
		applicationId = intent.getStringExtra("com.lorvivel.android.EXTRA_APPLICATION_ID");
		subscriptionIdentifier = intent.getStringExtra("com.lorvivel.android.EXTRA_SUBSCRIPTION_IDENTIFIER");
		token = intent.getStringExtra("com.lorvivel.android.EXTRA_TOKEN");

	}

	public SubscribeApplicationToEventCommand(Context context, JSONObject json) {
		super(context, json);
		// super runs first, then the throw, so no instance built from JSON is ever returned.
		throw new IllegalStateException("calling SubscribeApplicationToEvent with json constructor is unexpected");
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
		// An action other than these two makes executeOnline do nothing and report neither success
		// nor failure.
		if (registrationAction.equalsIgnoreCase("com.lorvivel.android.ACTION_REGISTER_EVENT")) {
			addSubscription();
		} else if (registrationAction.equalsIgnoreCase("com.lorvivel.android.ACTION_UNREGISTER_EVENT")) {
			removeSubscription();
		}
	}

	private void addSubscription() {
		String subscriptionUrl = ApiConfig.apiBaseUrl + "v1/subscriptions";

		JSONObject eventJson = new JSONObject();

		// The generated identifier joins the event name and the current millis; for example, event
		// "door" at 12345 ms gives "door_12345".
		if (subscriptionIdentifier == null) {
			subscriptionIdentifier = eventName + '_' + System.currentTimeMillis();
		}

		try {
			eventJson.put("event_name", eventName);
			eventJson.put("method", "push");
			eventJson.put("identifier", subscriptionIdentifier);
		} catch (JSONException e) {
			Log.e(TAG,"Failed to generate event subscription JSON");

			// Failure code 1 marks a JSON build error and returns before any request is queued;
			// network errors below report code 2.
			NetworkUtils.sendRegistrationFailure(applicationId,context,eventName, 1);
			return;
		}

		JsonRequest eventSubscribeRequest = new JsonRequest(settings, Request.Method.POST, subscriptionUrl, eventJson, token, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject result) {
				Logger.log(context, Logger.Level.INFO,
						Logger.Category.COMMAND, Logger.Type.CALLBACK,
						"SubscribeApplicationToEvent", "createSubscription()",
						"SUCCESS");

				// The local row is written only after the server accepts the POST, and its last
				// two columns stay null here.
				com.lorvivel.android.database.EventSubscriberTable.getInstance().insertSubscriber(getContext(), eventName, applicationId, subscriptionIdentifier,null,null);

				NetworkUtils.sendRegistrationSuccess(applicationId, eventName, context, registrationAction);

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.log(context, Logger.Level.ERROR, Logger.Category.COMMAND,
						Logger.Type.CALLBACK, "SubscribeApplicationToEvent",
						"createSubscription()", "FAILED: " + error);

				NetworkUtils.sendRegistrationFailure(applicationId, context, eventName, 2);
			}
		});
		eventSubscribeRequest.setSyncSource(syncSource.name());
		// The request goes onto the shared queue, and its callbacks run later, after executeOnline
		// has returned.
		requestQueue.getQueue().add(eventSubscribeRequest);

	}

    private void removeSubscription() {
		String subscriptionUrl = ApiConfig.apiBaseUrl + "v1/subscriptions";
		if (subscriptionIdentifier == null) {
			// The lookup by event name and application id must match exactly one row. With no
			// match or several matches, the method reports failure code 9 and sends no DELETE,
			// because there is no single identifier to put in the URL.
			ArrayList<String> subscriptionIdentifiers = com.lorvivel.android.database.EventSubscriberTable.getInstance().getSubscriptionIdentifiers(getContext(), eventName, applicationId);
			if (subscriptionIdentifiers != null && subscriptionIdentifiers.size() == 1) {
				subscriptionIdentifier = subscriptionIdentifiers.get(0);
			} else {
				Log.e(TAG, "Failed to query subscription identifier by event name: " + eventName + " and appId: " + applicationId);
				NetworkUtils.sendRegistrationFailure(applicationId, context, eventName, 9);
				return;
			}

		}

		// The identifier is appended after "v1/subscriptions" with a slash separator added
		// here.
		subscriptionUrl += "/" + subscriptionIdentifier;

		JsonRequest eventUnregisterRequest = new JsonRequest(settings, Request.Method.DELETE, subscriptionUrl, null, token, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject result) {
				Logger.log(context, Logger.Level.INFO, Logger.Category.COMMAND,
						Logger.Type.CALLBACK, "SubscribeApplicationToEvent",
						"deleteSubscription()", "SUCCESS");

				// The local row is removed only after the server confirms the DELETE, so a failed
				// request leaves it in place.
				com.lorvivel.android.database.EventSubscriberTable.getInstance().deleteBySubscriptionIdentifier(getContext(), subscriptionIdentifier);

				NetworkUtils.sendRegistrationSuccess(applicationId, eventName, context, registrationAction);

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.log(context, Logger.Level.ERROR, Logger.Category.COMMAND,
						Logger.Type.CALLBACK, "SubscribeApplicationToEvent",
						"deleteSubscription()", "FAILED: " + error);

				NetworkUtils.sendRegistrationFailure(applicationId, context, eventName, 2);
			}
		});
		eventUnregisterRequest.setSyncSource(syncSource.name());
		requestQueue.getQueue().add(eventUnregisterRequest);

	}

	@Override
	public void onStart() {

	}
	
	@Override
	public boolean needsLocation() {
		return true;
	}

	@Override
	protected void fillJson(JSONObject json) throws JSONException {
	}

	/**
	 * No subscription-identifier extra is set. Registering therefore always generates a fresh
	 * identifier, and unregistering resolves it from EventSubscriberTable.
	 */
	public static void sendSubscriptionCommand(Context context, String eventName, String registrationAction, String applicationId, String token) {
		Intent i = new Intent(context, CommandService.class);
		i.putExtra("com.lorvivel.android.EXTRA_COMMAND", 50);
		i.putExtra("com.lorvivel.android.EXTRA_EVENT_NAME", eventName);
		i.putExtra("com.lorvivel.android.EXTRA_REGISTRATION_ACTION", registrationAction);
		i.putExtra("com.lorvivel.android.EXTRA_APPLICATION_ID", applicationId);
		i.putExtra("com.lorvivel.android.EXTRA_TOKEN", token);
		context.startService(i);
	}

}
