/*
 * Lists bar data rows from Realm in a RecyclerView, picking lifestyle or exposure results from the
 * int "type" argument set by newInstance. Tapping a row opens DetailsActivity for that row's type.
 * The activate action shows ActivationDialogFragment, whose button launches ActivationActivity for
 * a result. When that activity returns RESULT_OK, the same query runs again and the adapter
 * receives the fresh results.
 */
package com.galtarel.shamir.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galtarel.shamir.R;
import com.galtarel.shamir.services.analytics.MixPanelManager;
import com.galtarel.shamir.services.db.models.RealmBarDataModel;
import com.galtarel.shamir.ui.activities.ActivationActivity;
import com.galtarel.shamir.ui.activities.DetailsActivity;
import com.galtarel.shamir.ui.adapters.ExposuresActivityAdapter;
import com.galtarel.shamir.ui.dialogs.ActivationDialogFragment;
import com.galtarel.shamir.ui.interfaces.I_DialogFragmentCallback;
import com.galtarel.shamir.ui.interfaces.I_ExposuresActivityCallback;
import com.galtarel.shamir.ui.views.VerticalSpaceItemDecoration;
import com.galtarel.shamir.utils.helpers.RealmHelper;

import io.realm.RealmResults;

public class DataFragment extends BaseFragment {
	private RecyclerView mRecyclerView;
	private ExposuresActivityAdapter mExposuresActivityAdapter;
	public static final String BAR_DATA = "barData";

	/**
	 * Links the launch in openActivationDialogFragment to onActivityResult; support fragments need
	 * request codes that fit in 16 bits, and 10987 does.
	 */
	private static final int REQUEST_CODE_ACTIVATION = 10987;

	/**
	 * The type is kept in the arguments so it survives fragment recreation; 0 selects lifestyle
	 * data and any other value selects exposures.
	 */
	public static DataFragment newInstance(int type){
		DataFragment dataFragment = new DataFragment();

		Bundle args = new Bundle();
		args.putInt("type", type);
		dataFragment.setArguments(args);

		return dataFragment;
	}

	@Override
	protected int setLayout() {
		return R.layout.fragment_bars_data;
	}

	@Override
	protected void beforeInit() {
	}

	@Override
	protected void init(View v) {
		mRecyclerView   = (RecyclerView) v.findViewById(R.id.data_list);
	}

	@Override
	protected void afterInit() {
		initAdapter();
	}

	//region Init
	private void initAdapter(){
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		// Row spacing comes from the bar_list_divider_height_space dimension in pixels, truncated
		// by the int cast, e.g. 8.5 becomes 8.
		VerticalSpaceItemDecoration dividerItemDecoration = new VerticalSpaceItemDecoration(getActivity(),
				(int) getResources().getDimension(R.dimen.bar_list_divider_height_space));
		mRecyclerView.addItemDecoration(dividerItemDecoration);

		// Arguments must be present, as newInstance sets them; a missing key reads as 0 and so
		// shows lifestyle data.
		int type = getArguments().getInt("type");
		RealmResults<RealmBarDataModel> barDataResults;
		if (type == 0){
			barDataResults = RealmHelper.getInstance().getLifeStyleBarDataModelResults(getRealm());
		}else{
			barDataResults = RealmHelper.getInstance().getExposureBarDataModelResults(getRealm());
		}

		// With no rows, overscroll effects are turned off; the adapter still receives the empty or
		// null results.
		if (barDataResults == null || barDataResults.size() == 0){
			mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		mExposuresActivityAdapter = new ExposuresActivityAdapter(getActivity(), barDataResults,
				new I_ExposuresActivityCallback() {
					@Override
					public void onRowClick(String type) {
						startActivity(DetailsActivity.newIntent(getActivity(), type));
					}

					@Override
					public void onActivateClick(@NonNull String type) {
						openActivationDialogFragment(type);
					}
				});

		mRecyclerView.setAdapter(mExposuresActivityAdapter);
	}
	//endregion

	//region onClickEvents
	private void openActivationDialogFragment(@NonNull final String type) {
		MixPanelManager.getInstance().sendEvent("Lorvivel Press Activate", type);
		// Analytics records the press before the explanation dialog opens. Dismissing the dialog
		// only logs another event.
		DialogFragment dialogFragment = ActivationDialogFragment.newInstance(type, new I_DialogFragmentCallback() {
			@Override public void onDismiss() {
				MixPanelManager.getInstance().sendEvent("Lorvivel Explanation Pop Up", "Exit");
			}

			@Override public void onDialogButtonCallback() {
				// The row's type goes to ActivationActivity as the "type" string extra; only the
				// dialog button starts it.
				Intent intent = new Intent(getActivity(), ActivationActivity.class);
				intent.putExtra("type", type);
				startActivityForResult(intent, REQUEST_CODE_ACTIVATION);
				MixPanelManager.getInstance().sendEvent("Lorvivel Explanation Pop Up", "Add Phone");
			}

			@Override public int describeContents() {
				return 0;
			}

			@Override public void writeToParcel(Parcel dest, int flags) {
			}
		});
		dialogFragment.show(getFragmentManager(), "dialog");
	}
	//endregion

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for other requests, or an activation that did not end with RESULT_OK, leave the
		// list as it is.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_ACTIVATION) {
			// update adapter with results
			RealmResults<RealmBarDataModel> barDataResults;
			// This reloads the results for the type the fragment was created with.
			if (getArguments().getInt("type") == 0){
				barDataResults = RealmHelper.getInstance().getLifeStyleBarDataModelResults(getRealm());
			}else{
				barDataResults = RealmHelper.getInstance().getExposureBarDataModelResults(getRealm());
			}

			// The adapter gets a new RealmResults from the same query choice that initAdapter
			// made.
			mExposuresActivityAdapter.updateAdapter(barDataResults);
		}
	}

}
