/*
 * Registers location fences with the Google Awareness API and records each fence trigger in
 * GeofenceTable. init must run first: it connects a GoogleApiClient and builds the broadcast
 * PendingIntent that Awareness fires, a new FenceReceiver and a two-thread executor.
 * registerReceiver then subscribes that receiver to the fence action. addFence stores fences by
 * key and sends them to Awareness, holding keys in pendingFences while the client is disconnected
 * or an update fails, and onConnected resends them. FenceReceiver calls onFenceTriggered, which
 * looks up the fence and stores the event on the executor.
 */
package com.lorvivel.android.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.fence.AwarenessFence;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.lorvivel.android.database.GeofenceTable;
import com.lorvivel.android.utils.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FenceManager implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	private static FenceManager instance;

	private Context context;
	private FenceReceiver fenceReceiver;
	private final String fenceAction = "com.lorvivel.standalonesdkFENCE_RECEIVER_ACTION";
	private PendingIntent pendingIntent;
	/**
	 * Fences by key, used for both trigger lookups and retries; a key enters pendingFences only
	 * after its fence is stored here.
	 */
	private HashMap<String, LorvivelFence> fences;
	private ExecutorService executor;
	private Logger logger;
	private GoogleApiClient googleApiClient;

	/**
	 * Keys whose Awareness registration has not yet succeeded.
	 */
	private Set<String> pendingFences;

	/**
	 * Reconnect attempts since the last successful connection, capped at maxRetries.
	 */
	private int retryCount;
	private final int maxRetries = 3;

	private FenceManager() {
	}

	public static synchronized FenceManager getInstance() {
		if (instance == null) {
			instance = new FenceManager();
		}
		return instance;
	}

	/**
	 * Calling init again resets the fences, pending keys and retry count, and replaces the client,
	 * receiver and executor. The previous receiver is unregistered first, and any error from that
	 * is ignored.
	 */
	public void init(Context context) {

		retryCount = 0;

		fences = new HashMap<>();
		pendingFences = new HashSet<>(20);

		this.context = context;
		logger = Logger.a(this.context);

		googleApiClient = new GoogleApiClient.Builder(context).addApi(Awareness.API).build();

		googleApiClient.registerConnectionCallbacks(this);
		googleApiClient.registerConnectionFailedListener(this);

		googleApiClient.connect();

		try {
			if (fenceReceiver != null) {
				this.context.unregisterReceiver(fenceReceiver);
			}
		} catch (Exception ignored) {
		}

		fenceReceiver = new FenceReceiver();

		// All fences share this one PendingIntent; the receiver tells them apart by fence key, not
		// by intent.
		pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(fenceAction), 0);

		executor = Executors.newFixedThreadPool(2);
	}

	/**
	 * Needs init to have run, because context and fenceReceiver are set there.
	 */
	public void registerReceiver() {
		context.registerReceiver(fenceReceiver, new IntentFilter(fenceAction));
	}

	public void unregisterReceiver() {
		try {
			if (fenceReceiver != null) {
				context.unregisterReceiver(fenceReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized void putFence(LorvivelFence fence) {
		fences.put(fence.getFenceKey(), fence);
	}

	/**
	 * A fence whose key is already stored is ignored, so adding the same node twice with the same
	 * type registers it once.
	 */
	public void addFence(@NonNull LorvivelFence fence) {
		if (!fences.containsKey(fence.getFenceKey())) {
			putFence(fence);
			updateAwarenessFence(fence.getFenceKey(), fence.getAwarenessFence());
		}
	}

	public void addFences(@NonNull LorvivelFence... fence) {
		for (LorvivelFence fence1 : fence) {
			addFence(fence1);
		}
	}

	/**
	 * Results arrive on the ResultCallback. A failed status, or no connection, leaves the key in
	 * pendingFences for retryPendingFences.
	 */
	private void updateAwarenessFence(final String fenceKey, AwarenessFence awarenessFence) {
		if (!googleApiClient.isConnected()) {
			pendingFences.add(fenceKey);
		} else {
			final FenceUpdateRequest updateFenceRequest = new FenceUpdateRequest.Builder()
					.addFence(fenceKey, awarenessFence, pendingIntent)
					.build();

			Awareness.FenceApi.updateFences(googleApiClient, updateFenceRequest).setResultCallback(
					new ResultCallback() {

						@Override
						public void onResult(@NonNull Result result) {
							handleStatus((Status) result);
						}

						public void handleStatus(@NonNull Status status) {
							if (status.isSuccess()) {
								pendingFences.remove(fenceKey);
							} else {
								pendingFences.add(fenceKey);
								logger.a(Logger.Level.WARNING, Logger.Category.GEOFENCE, Logger.Type.CALLBACK, "FenceManager", "updateAwarenessFence()", status.getStatusMessage());
							}
						}
					});
		}
	}

	public ExecutorService getExecutor() {
		return executor;
	}

	/**
	 * Converts the trigger time to whole seconds before the insert, for example 7250 ms to 7, and
	 * returns whatever insertFence returns.
	 */
	public long storeFenceEvent(LorvivelFence fence, long additionalTimeMillis,
								float speed, float altitude,
								double latitude, double longitude) {

		long additionalTimeSeconds = additionalTimeMillis / 1000;
		GeofenceTable table = GeofenceTable.getInstance();
		return table.insertFence(context, fence, additionalTimeSeconds, speed, latitude, longitude, altitude);
	}

	private class FenceTask implements Runnable {

		private final LorvivelFence fence;
		private long fenceTime;

		public FenceTask(LorvivelFence fence, long fenceTime) {
			this.fenceTime = fenceTime;
			this.fence = fence;
		}

		@Override
		public void run() {
			// Speed and altitude are passed as -1, and the position is the fence's own centre
			// rather than a device reading.
			storeFenceEvent(fence, fenceTime, -1.0F, -1.0F, fence.getLatitude(), fence.getLongitude());
		}
	}

	/**
	 * Triggers for unknown keys are dropped. The database write runs on the executor, off the
	 * caller's thread.
	 */
	public synchronized void onFenceTriggered(String fenceKey, long fenceTime) {
		LorvivelFence fence = fences.get(fenceKey);
		if (fence != null) {
			getExecutor().execute(new FenceTask(fence, fenceTime));
		}
	}

	/**
	 * Resends each pending key using the fence stored under it.
	 */
	private void retryPendingFences() {
		if (!pendingFences.isEmpty()) {
			for (String fenceKey : pendingFences) {
				updateAwarenessFence(fenceKey, fences.get(fenceKey).getAwarenessFence());
			}
		}
	}

	@Override
	public void onConnected(@Nullable Bundle bundle) {
		// A successful connection restores the full retry budget for later failures.
		retryCount = 0;
		retryPendingFences();
	}

	@Override
	public void onConnectionSuspended(int i) {
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

		// Each failure is logged with its attempt number. After three reconnects, further failures
		// are only logged.
		StringBuffer sb = new StringBuffer();
		sb.append("retry: ").append(retryCount)
				.append(" error: ").append(connectionResult.getErrorMessage());
		logger.a(Logger.Level.ERROR, Logger.Category.GEOFENCE, Logger.Type.CALLBACK, "FenceManager", "onConnectionFailed()", sb.toString());

		// reconnect, up to maxRetries times
		if (retryCount < maxRetries) {
			retryCount++;
			googleApiClient.reconnect();
		}
	}
}
