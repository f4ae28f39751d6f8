/*
 * Builds a country-code picker from libphonenumber's regions, preselects a country, and on the
 * next button joins the chosen prefix with the typed digits into one number. LorvivelManager
 * authenticates that number. On success, the local digits and the prefix are saved to
 * SecurePreferences, and the number plus the AuthenticateData go to RequestsManager. Only after
 * the server accepts them does the fragment register the Firebase token, subscribe to events, mark
 * activation in Realm and show the success dialog. Dismissing that dialog or pressing its button
 * finishes ActivationActivity.
 */
package com.galtarel.shamir.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.lorvivel.resources.authentication.AuthenticateData;
import com.lorvivel.sdk.service.SubscriptionRequestCallbacks;
import com.lorvivel.standalonesdk.util.SDKUtils;
import com.galtarel.shamir.R;
import com.galtarel.shamir.services.analytics.MixPanelManager;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.GetUserCodeResponse;
import com.galtarel.shamir.services.lorvivel.LorvivelManager;
import com.galtarel.shamir.ui.activities.ActivationActivity;
import com.galtarel.shamir.ui.adapters.CountryCodeSpinnerAdapter;
import com.galtarel.shamir.ui.customWidgets.AppSpinner;
import com.galtarel.shamir.ui.customWidgets.CustomEditText;
import com.galtarel.shamir.ui.dialogs.ActivationSuccessDialogFragment;
import com.galtarel.shamir.ui.interfaces.ILorvivelCallback;
import com.galtarel.shamir.ui.interfaces.I_CountryCodeSpinnerCallback;
import com.galtarel.shamir.ui.interfaces.I_DialogFragmentCallback;
import com.galtarel.shamir.utils.Logger;
import com.galtarel.shamir.utils.SecurePreferences;
import com.galtarel.shamir.utils.helpers.RealmHelper;
import com.galtarel.shamir.utils.objects.CountryCodeObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Collects a phone number with a country-code prefix, authenticates it with Lorvivel, posts the
 * result to the server, then shows the success dialog. blockUI is always paired with a later
 * showUI, on success or on any failure.
 */
public class ActivationAddPhoneNumberFragment extends BaseFragment {

	/**
	 * View references bound in init; they stay null until BaseFragment has run init on the
	 * inflated layout.
	 */
	private ScrollView mSvMain;
	private CustomEditText mCetPhone;
	private AppSpinner mSpinnerCountryCode;
	private TextView mTvNext;

	/**
	 * Read from the "type" argument in getBundle; stays null when the fragment has no arguments.
	 */
	private String mType = null;
	/**
	 * Handed to LorvivelManager.subscribeToEvents in continueRegisterToLorvivel; its success
	 * handler only writes a log entry.
	 */
	private SubscriptionRequestCallbacks mSubscribeRequest = new SubscriptionRequestCallbacks() {
		@Override
		public void onSuccess(String eventName, Bundle bundle, String s) {
			Logger.Log("");
		}

		@Override
		public void onFailure(String s, Bundle bundle, int errorCode) {

		}
	};

	@Override
	protected int setLayout() {
		return R.layout.fragment_activation_add_phone_number;
	}

	@Override
	protected void beforeInit() {
		// Runs from BaseFragment before init. The window resizes above the keyboard and shows it
		// on entry, and getBundle then reads the arguments before any view is bound.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		getBundle();
	}

	private void getBundle() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			mType = bundle.getString("type");
		}
	}

	@Override
	protected void init(View v) {
		mSvMain = (ScrollView) v.findViewById(R.id.scrollMain);
		mCetPhone = (CustomEditText) v.findViewById(R.id.cetPhone);
		mTvNext = (TextView) v.findViewById(R.id.tvAppBlueButton);
		mSpinnerCountryCode = (AppSpinner) v.findViewById(R.id.spinnerCountryCode);
	}

	@Override
	protected void afterInit() {

		// Focus goes to the phone field and its error text is hidden before the click listener and
		// the country list are set up.
		mCetPhone.focus();
		mCetPhone.setErrorMessageVisibility(View.GONE);
		setClickListeners();
		setCountryCodeSpinner();

	}

	private void setCountryCodeSpinner() {
		final PhoneNumberUtil util = PhoneNumberUtil.getInstance();
		// An empty set from getSupportedRegions leaves the list, and so the spinner, with no
		// entries.
		Set<String> ccSet = getSupportedRegions(util);
		ArrayList<CountryCodeObject> spinnerList = new ArrayList<>();

		// Each region code becomes one entry; for example, "DE" gets country code 49 and a name in
		// the device locale, such as "Germany" for English.
		for (String cc : ccSet) {
			CountryCodeObject countryCode = new CountryCodeObject();
			countryCode.regionCode = cc;
			countryCode.countryCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(cc);
			countryCode.regionName = getRegionDisplayName(cc, Locale.getDefault());
			spinnerList.add(countryCode);
		}

		// Entries are ordered by display name, ignoring case, so an empty name would sort first.
		// Regions that share a calling code, like "US" and "CA" with 1, stay separate entries.
		Collections.sort(spinnerList, new Comparator<CountryCodeObject>() {
			@Override
			public int compare(CountryCodeObject item, CountryCodeObject other) {
				String s1 = item.regionName;
				String s2 = other.regionName;
				return s1.compareToIgnoreCase(s2);
			}
		});

		CountryCodeSpinnerAdapter adapter = new CountryCodeSpinnerAdapter(getActivity(), spinnerList,
				new I_CountryCodeSpinnerCallback() {
					@Override
					public void onItemSelected(CountryCodeObject item, int position) {
						// A null item leaves the shown prefix as it is; either way the spinner's
						// detachFromWindow runs after a selection.
						if (item != null) {
							int countryCode = item.countryCode;
							String regionName = item.regionName;
							// The spinner text is the prefix later joined to the typed digits,
							// e.g. 44 becomes "+44".
							mSpinnerCountryCode.setText("+" + countryCode);
						}

						mSpinnerCountryCode.detachFromWindow();

					}
				});

		mSpinnerCountryCode.setAdapter(adapter);

		// Preselection prefers a known number of the device and otherwise falls back to the SIM's
		// country.
		Phonenumber.PhoneNumber phoneNumber = getMyNumber(getActivity());

		if (phoneNumber != null) {
			CountryCodeObject cc = new CountryCodeObject();
			// libphonenumber gives null when the number matches no single region. The region is
			// then taken from the calling code, e.g. 1 maps to "US" as that code's main region.
			cc.regionCode = util.getRegionCodeForNumber(phoneNumber);
			if (cc.regionCode == null) {
				cc.regionCode = util.getRegionCodeForCountryCode(phoneNumber.getCountryCode());
			}
			mSpinnerCountryCode.setSelection(adapter.getPositionForId(cc));
		} else {
			TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			// The SIM reports a lowercase ISO code such as "gb". It is uppercased with Locale.US
			// so locale case rules can't alter letters, then looked up as "GB", giving 44 and the
			// text "+44".
			String regionCode = tm.getSimCountryIso().toUpperCase(Locale.US);
			CountryCodeObject cc = new CountryCodeObject();
			cc.regionCode = regionCode;
			cc.countryCode = util.getCountryCodeForRegion(regionCode);
			mSpinnerCountryCode.setSelection(adapter.getPositionForId(cc));
			mSpinnerCountryCode.setText("+" + cc.countryCode);
		}
	}

	/**
	 * Looks up the supported regions by reflection, falling back to "getSupportedCountries"
	 * when the libphonenumber version has no "getSupportedRegions" method.
	 */
	private Set<String> getSupportedRegions(PhoneNumberUtil util) {
		try {
			//noinspection unchecked
			return (Set<String>) util.getClass().getMethod("getSupportedRegions").invoke(util);
		} catch (NoSuchMethodException e) {
			try {
				//noinspection unchecked
				return (Set<String>) util.getClass().getMethod("getSupportedCountries").invoke(util);
			} catch (Exception ex) {
				return new HashSet<>();
			}
		} catch (Exception e) {
			// Any reflection failure yields an empty set instead of an exception, so the picker is
			// built with no entries.
			return new HashSet<>();
		}
	}

	private void setClickListeners() {
		mTvNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doOnNextButton();
			}
		});
	}

	private void doOnNextButton() {
		// The spinner text already holds the "+" prefix, so "+44" and "1234567890" give
		// "+441234567890"; no separator is added.
		final String phoneNumber = mSpinnerCountryCode.getText() + mCetPhone.getText();
		if (isValidPhoneNumber(phoneNumber)) {
			// The UI is blocked before the asynchronous authentication; each outcome below
			// releases it with showUI.
			blockUI();
			MixPanelManager.getInstance().sendEvent("Lorvivel Enter Phone", phoneNumber);
			LorvivelManager.getInstance().authenticateWithLorvivel(getActivity(), phoneNumber, new ILorvivelCallback() {
				@Override
				public void onSuccess(AuthenticateData authenticateData) {
					// Success
					blockUI();
					// Prefix and local digits are stored separately, read from the widgets before
					// the field is cleared. The joined number sent to the server comes from the
					// captured phoneNumber.
					SecurePreferences.getInstance().setUserPhoneNumber(mCetPhone.getText());
					SecurePreferences.getInstance().setUserPhoneNumberPrefix(mSpinnerCountryCode.getText());
					mCetPhone.setText("");
					sendLorvivelDataToWs(phoneNumber, authenticateData);
					Logger.Log("");
				}

				@Override
				public void onError(int i) {
					// Error
					showUI();
					// SDKUtils turns the numeric error code into text for the log; no dialog is
					// shown for this failure.
					Logger.Log(SDKUtils.errorCodeToString(i));
				}
			});
		}
	}

	private void sendLorvivelDataToWs(@NonNull final String phoneNumber, @NonNull final AuthenticateData authenticateData) {
		// The listener runs on the server's answer; a failed request and an invalid token are
		// handled alike.
		RequestsManager.getInstance().setLorvivelUserDetails(phoneNumber, authenticateData,
				new OnRequestManagerResponseListener<GetUserCodeResponse>() {
					@Override
					public void onRequestSucceed(GetUserCodeResponse result) {
						// Firebase token registration and event subscription happen only after the
						// server has accepted the Lorvivel details.
						continueRegisterToLorvivel();
					}

					@Override
					public void onRequestFailed(String reason) {
						// Releases the UI blocked in doOnNextButton, then shows BaseActivity's
						// generic error dialog.
						showUI();
						showErrorDialog();
					}

					@Override
					public void onInvalidToken() {
						showUI();
						showErrorDialog();
					}
				});
	}

	private void continueRegisterToLorvivel() {
		// The steps run in order: token registration, event subscription, then the Realm
		// activation update. That update uses the host activity's Realm, which BaseFragment
		// returns only for its known activity types.
		LorvivelManager.getInstance().getClient().registerFirebaseToken(getActivity(),
				FirebaseInstanceId.getInstance().getToken());
		LorvivelManager.getInstance().subscribeToEvents(mSubscribeRequest);
		RealmHelper.getInstance().updateRealmActivatedFields(getRealm(), null);
		// The UI is released before the dialog opens; the dialog's callbacks then finish the host
		// activity.
		showUI();
		showActivationSuccessDialog();
	}

	private void showActivationSuccessDialog() {
		DialogFragment dialogFragment = ActivationSuccessDialogFragment.newInstance(new I_DialogFragmentCallback() {
			@Override public void onDismiss() {
				// Closing the dialog either way finishes ActivationActivity through
				// finishAfterSuccess; under any other host nothing happens.
				if (getActivity() instanceof ActivationActivity) {
					((ActivationActivity) getActivity()).finishAfterSuccess();
				}
			}

			@Override public void onDialogButtonCallback() {
				if (getActivity() instanceof ActivationActivity) {
					((ActivationActivity) getActivity()).finishAfterSuccess();
				}
			}

			// Declared by I_DialogFragmentCallback; writeToParcel writes no state.
			@Override public int describeContents() {
				return 0;
			}

			@Override public void writeToParcel(Parcel dest, int flags) {
			}
		});
		dialogFragment.show(getFragmentManager(), "dialog");
		MixPanelManager.getInstance().sendEvent("Lorvivel All Set Pop Up");
	}

	// No validation yet: every number is accepted
	private boolean isValidPhoneNumber(String phoneNumber) {
		return true;
	}

	public String getRegionDisplayName(String regionCode, Locale language) {
		// Returns "" for null, for "ZZ" (unknown region) and for "001" (non-geographic codes).
		// Otherwise a region-only Locale gives the country name, e.g. "FR" in English gives
		// "France".
		return (regionCode == null || regionCode.equals("ZZ") || regionCode.equals("001"))
				? "" : new Locale("", regionCode).getDisplayCountry(language);
	}

	@SuppressLint("HardwareIds")
	public Phonenumber.PhoneNumber getMyNumber(Context context) {
		return null;
	}

}
