/*
 * Shows the stores near the device's current location and lets the user call a store, open a map
 * to it, or ask to be told when more stores are available. beforeInit blocks the UI, reads the
 * optional "whereFrom" argument and registers a local broadcast receiver. afterInit then requests
 * stores, or builds the list with no data when GPS is off. Every result rebuilds the adapter and
 * ends with showUI. When the adapter's no-GPS callback sends the user to location settings,
 * onResume on the way back starts the location service, and the broadcast that follows triggers a
 * new store request.
 */
package com.galtarel.shamir.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.services.analytics.MixPanelManager;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.SetMessageResponse;
import com.galtarel.shamir.services.network.responses.getStores.GetStoresItemResponse;
import com.galtarel.shamir.services.network.responses.getStores.GetStoresResponse;
import com.galtarel.shamir.ui.adapters.FindStoreAdapter;
import com.galtarel.shamir.ui.dialogs.ThankYouDialogFragment;
import com.galtarel.shamir.ui.interfaces.I_FindStoreCallback;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.SecurePreferences;

import java.util.ArrayList;

public class FindStoreFragment extends BaseFragment
{
	// Private : Views
	private RecyclerView mRecyclerView;
	private LinearLayoutManager mLinearLayoutManager;
	private TextView mTvBottomText;
	private FindStoreAdapter mFindStoreAdapter;

	/**
	 * Set only by onNoGpsCallback just before location settings open; onResume reads it once and
	 * then always clears it, so the location service starts only on the return from that screen.
	 */
	private boolean isYesButtonClickFromGpsDialog = false;
	/**
	 * Stays null when the argument is missing; it is passed to every analytics event as the source
	 * screen.
	 */
	private String mWhereFrom = null;

	@Override protected int setLayout()
	{
		return R.layout.fragment_find_a_store;
	}

	@Override protected void beforeInit()
	{
		// The UI stays blocked until setRecycleView or a failure callback of the store request
		// calls showUI.
		blockUI();
		getBundle();

		// Registered before the views exist so a location update arriving early still reloads
		// stores; it is unregistered in onDestroy.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLocationBroadcast,
				new IntentFilter("push_intent_filter_find_store_activity"));
	}

	private void getBundle()
	{
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			mWhereFrom = bundle.getString("whereFrom", null);
		}
	}

	@Override protected void init(View v)
	{
		mRecyclerView = (RecyclerView) v.findViewById(R.id.recycleView);
		mTvBottomText = (TextView) v.findViewById(R.id.tvDidNotFoundStore);
	}

	@Override protected void afterInit()
	{
		getStoresByLocationData();
		setSpannableBottomText();
		setOnClickListeners();
	}

	private void setOnClickListeners()
	{
		mTvBottomText.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// Blocked until one of the three callbacks below unblocks it; the request sends a
				// null first argument and the stored email.
				blockUI();
				RequestsManager.getInstance().setMessage(null, SecurePreferences.getInstance().getEmail(), new OnRequestManagerResponseListener<SetMessageResponse>()
				{
					@Override public void onRequestSucceed(SetMessageResponse result)
					{
						showUI();
						DialogFragment newFragment = ThankYouDialogFragment.newInstance(getString(R.string.we_ll_contact_you_when_more_stores_will_be_available));
						newFragment.show(getFragmentManager(), "Diag");
					}

					@Override public void onRequestFailed(String reason)
					{
						showUI();
						showErrorDialog();
					}

					// An invalid token only unblocks the UI, with no dialog.
					@Override public void onInvalidToken()
					{
						showUI();
					}
				});
			}
		});
	}

	private void setSpannableBottomText()
	{
		// Both branches underline the same string; only the start offset differs (26 or 14), and
		// the end is always one before the length, e.g. a 40-character text gets start 14 and end
		// 39 in the else branch.
		if (GeneralMethods.isAfflelouVersion())
		{
			String bottomText = getString(R.string.didn_t_found_a_nearby_store);
			GeneralMethods.setUnderLineSpannableText(mTvBottomText, bottomText, 26, bottomText.length() - 1);
		}
		else
		{
			String bottomText = getString(R.string.didn_t_found_a_nearby_store);
			GeneralMethods.setUnderLineSpannableText(mTvBottomText, bottomText, 14, bottomText.length() - 1);
		}
	}

	private void getStoresByLocationData()
	{
		// With GPS off no request is made, but the adapter is still built with a null list, so the
		// UI is unblocked without a network call.
		if (GeneralMethods.isGPSEnable(getActivity()))
		{
			RequestsManager.getInstance().getStoresByLocation(ShamirApplication.getInstance().getCurrentLocation() , new OnRequestManagerResponseListener<GetStoresResponse>()
			{
				@Override public void onRequestSucceed(GetStoresResponse result)
				{
					// A null response or a null list is passed on as null, just as in the GPS-off
					// case.
					if (result != null && result.getStoresList() != null)
					{
						setRecycleView(result.getStoresList());
					}
					else
					{
						setRecycleView(null);
					}
				}

				@Override public void onRequestFailed(String reason)
				{
					// Failure only unblocks; the list keeps whatever adapter it had, or none on
					// the first load.
					showUI();
				}

				@Override public void onInvalidToken()
				{
					showUI();
				}
			});
		}
		else
		{
			setRecycleView(null);
		}
	}

	/**
	 * Each call replaces the adapter and layout manager, so the newest result is the only one
	 * shown, and it always ends with showUI to balance the blockUI from beforeInit or onResume.
	 */
	private void setRecycleView(ArrayList<GetStoresItemResponse> storesList)
	{
		mFindStoreAdapter = new FindStoreAdapter(getActivity(), storesList, new I_FindStoreCallback()
		{
			@Override public void onCallStoreClick(String phoneNumber, String storeName)
			{
				MixPanelManager.getInstance().sendFindStoreEvent("Find a store", mWhereFrom, "Call to " + storeName + " : " + phoneNumber);
				GeneralMethods.openPhoneDialer(getActivity(), phoneNumber);
			}

			@Override public void onAddressClick(String storeName, double latitude, double longitude)
			{
				// Builds a maps URL with the coordinates and the store name as a label, e.g. 32.1,
				// 34.8 and "X" give "...q=loc:32.1,34.8 (X)", and ACTION_VIEW lets the system pick
				// the app.
				String geoUri = "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude + " (" + storeName + ")";
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoUri));
				getActivity().startActivity(intent);
				MixPanelManager.getInstance().sendFindStoreEvent("Find a store", mWhereFrom, "Navigate to " + storeName + " : " + latitude + " - " + longitude);
			}

			@Override public void onNoGpsCallback()
			{
				isYesButtonClickFromGpsDialog = true;
				Intent myIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
				startActivity(myIntent);
			}
		});

		mLinearLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLinearLayoutManager);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setAdapter(mFindStoreAdapter);
		showUI();
	}

	@Override public void onResume()
	{
		super.onResume();

		if (isYesButtonClickFromGpsDialog)
		{
			// If the user came back without turning GPS on, nothing reloads and the current list
			// stays.
			if (GeneralMethods.isGPSEnable(getActivity()))
			{
				blockUI();
				// The UI is unblocked only after the location broadcast leads to
				// getStoresByLocationData finishing in setRecycleView or a failure callback.
				GeneralMethods.startServiceForCurrentLocation(getActivity());
			}
		}

		isYesButtonClickFromGpsDialog = false;
	}

	/**
	 * This broadcast will fire when app will receive location update
	 */
	private BroadcastReceiver mLocationBroadcast = new BroadcastReceiver()
	{
		@Override public void onReceive(Context context, Intent intent)
		{
			// Any intent that carries the "locationUpdate" extra triggers a reload; the extra's
			// value is never read.
			if (intent != null && intent.hasExtra("locationUpdate"))
			{
				getStoresByLocationData();
			}
		}
	};

	@Override public void onDestroy()
	{
		super.onDestroy();
		if (mLocationBroadcast != null)
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLocationBroadcast);
	}
}
