/*
 * Holds the sign-up and login logic shared by the launch screens, using Google Sign-In or Facebook
 * Login and then the server through RequestsManager. For Google, a GoogleApiClient is built once,
 * clears its default account on first connect and starts the sign-in intent; the result returns
 * through onActivityResult to handleSignInResult, which resets the client and calls doSignUp. For
 * Facebook, LoginManager's callback receives the other activity results and a Graph "me" request
 * turns the profile into a doSignUp call. When server sign-up fails, doSignUp retries as a login
 * with the same credentials, and success opens MainActivity or QuestionnaireActivity and finishes
 * the launch activity. Subclasses override onFacebookEnable and onGoogleEnable, which run after
 * failures, cancels and in onStop.
 */
package com.galtarel.shamir.ui.fragments.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galtarel.shamir.R;
import com.galtarel.shamir.services.analytics.MixPanelManager;
import com.galtarel.shamir.services.model.objects.facebook.FacebookResponse;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.TokenResponse;
import com.galtarel.shamir.ui.activities.MainActivity;
import com.galtarel.shamir.ui.activities.launch.QuestionnaireActivity;
import com.galtarel.shamir.ui.fragments.BaseFragment;
import com.galtarel.shamir.ui.interfaces.ILoginCallListener;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.KeyboardUtil;
import com.galtarel.shamir.utils.Logger;
import com.galtarel.shamir.utils.SecurePreferences;
import com.galtarel.shamir.utils.helpers.DateHelper;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public abstract class LaunchBaseFragment extends BaseFragment
{
	//region Members
	private static final String IS_FROM_LOGIN_FRAGMENT = "isFromLoginFragment";
	/**
	 * Marks the Google sign-in result in onActivityResult; every other request code goes to the
	 * Facebook callback manager.
	 */
	private static final int RC_SIGN_IN = 9001;
	/**
	 * Makes the default account clear only once per client; clearGoogleAuth resets it together
	 * with the client, so the next attempt clears again.
	 */
	private boolean isClearGoogleAccount = false;
	private GoogleApiClient mGoogleApiClient;
	private CallbackManager mCallbackManager;
	//endregion

	protected void tryGoogleSignUp(boolean isFromLoginFragment)
	{
		// If Play Services is unavailable, nothing happens and onGoogleEnable is not called.
		if (isPlayServiceAvailable())
		{
			this.isFromLoginFragment = isFromLoginFragment;
			// The first call only builds and connects, and onConnected starts the intent; later
			// calls while a client exists start the intent directly.
			if (mGoogleApiClient == null)
			{
				GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
						.requestProfile().requestEmail()
						.requestIdToken(getString(R.string.server_client_id))
						.build();

				mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
						.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks()
						{
							@Override
							public void onConnected(@Nullable Bundle bundle)
							{
								// onConnected fires again after clearDefaultAccountAndReconnect,
								// and this flag stops that second connect from opening the account
								// picker a second time.
								if (!isClearGoogleAccount)
								{
									// clear the default account once so the user can choose an account again
									mGoogleApiClient.clearDefaultAccountAndReconnect();
									isClearGoogleAccount = true;
									startGoogleAuthIntent();
								}
							}

							@Override
							public void onConnectionSuspended(int i)
							{
								// Reconnecting here does not reopen the picker, because the flag
								// is already true.
								mGoogleApiClient.connect();
							}
						})
						.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener()
						{
							@Override
							public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
							{

								// A connection failure only re-enables the Google option; no error
								// is shown.
								onGoogleEnable();
							}
						})
						.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
						.build();
				mGoogleApiClient.connect();
			}
			else
			{
				startGoogleAuthIntent();
			}
		}
	}

	/**
	 * Taken from the latest tryGoogleSignUp call; handleSignInResult uses it to pick the progress
	 * text, and it also rides on the sign-in intent as an extra.
	 */
	private boolean isFromLoginFragment;

	private void startGoogleAuthIntent()
	{
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
		signInIntent.putExtra(IS_FROM_LOGIN_FRAGMENT, isFromLoginFragment);
		startActivityForResult(signInIntent, RC_SIGN_IN);
	}

	protected void tryFacebookSignUp(final boolean isFromLoginFragment)
	{
		List<String> permissions;
		// The flavor check adds the user_birthday permission; the birthday feeds the date of birth
		// in getFacebookUserDetails.
		if (GeneralMethods.isAfflelouVersion())
		{
			permissions = Arrays.asList("public_profile", "user_birthday", "email");
		}
		else
		{
			permissions = Arrays.asList("public_profile", "email");
		}

		// Login starts before the callback manager is created, but its result only arrives later
		// through onActivityResult, so registration is in place by then. Each call replaces
		// mCallbackManager.
		LoginManager.getInstance().logInWithReadPermissions(this, permissions);
		mCallbackManager = CallbackManager.Factory.create();

		LoginManager.getInstance().registerCallback(mCallbackManager,
				new FacebookCallback<LoginResult>()
				{
					@Override
					public void onSuccess(final LoginResult loginResults)
					{
						Logger.Log("");
						if (isFromLoginFragment)
						{
							blockUI(getString(R.string.connecting));
						}
						else
						{
							blockUI(getString(R.string.signing_up));
						}
						getFacebookUserDetails(loginResults);
					}

					@Override
					public void onCancel()
					{
						Logger.Log("");
						onFacebookEnable();
					}

					@Override
					public void onError(FacebookException e)
					{
						Logger.Log("");
						onFacebookEnable();
						if (e != null)
						{
							if (e instanceof FacebookAuthorizationException)
							{
								// On an authorization error with an existing token, logging out
								// makes the next attempt start without that token.
								if (AccessToken.getCurrentAccessToken() != null)
								{
									LoginManager.getInstance().logOut();
								}
							}

							if (e.getMessage() != null)
							{
								showErrorDialog(e.getMessage());
							}
							else
							{
								showErrorDialog();
							}

						}
						else
						{
							showErrorDialog();
						}
					}
				});
	}

	protected void getFacebookUserDetails(LoginResult loginResults)
	{
		GraphRequest request = GraphRequest.newMeRequest(loginResults.getAccessToken(), new GraphRequest.GraphJSONObjectCallback()
		{
			@Override
			public void onCompleted(JSONObject object, GraphResponse response)
			{
				GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.create();
				// The profile is parsed from the response's JSON, not from the callback's object
				// parameter.
				if (response != null && response.getJSONObject() != null)
				{
					String facebookJsonString = response.getJSONObject().toString();
					FacebookResponse facebookResponse = gson.fromJson(facebookJsonString, FacebookResponse.class);

					Logger.Log("");

					String email = facebookResponse.email;
					if (email == null)
					{
						email = facebookResponse.first_name + "." + facebookResponse.last_name + "@facebook.com";
					}
					doSignUp(facebookResponse.id,
							email,
							facebookResponse.name,
							DateHelper.convertFacebookStringDateOfBirthToEpoch(facebookResponse.birthday),
							"FB");
				}
				else
				{
					showUI();
					onFacebookEnable();
					showErrorDialog();
				}
			}
		});

		Bundle parameters = new Bundle();
		// Of these fields, only id, email, name, birthday, first_name and last_name are read here.
		parameters.putString("fields", "id,email,name,link,birthday,first_name,last_name,gender,locale,cover,picture.type(large),age_range");
		request.setParameters(parameters);
		request.executeAsync();
	}

	/**
	 * Passes 0 as the date of birth.
	 */
	protected void doSignUp(final String pass, final String email, final String name, String signUpType)
	{
		doSignUp(pass, email, name, 0, signUpType);
	}

	protected void doSignUp(final String pass, final String email, final String name, long epochDataOfBirth, final String signUpType)
	{
		if (isPlayServiceAvailable())
		{
			RequestsManager.getInstance().signUp(pass, email, name, epochDataOfBirth, signUpType,
					new OnRequestManagerResponseListener<TokenResponse>()
					{
						@Override
						public void onRequestSucceed(TokenResponse result)
						{
							// On success it sends analytics, unblocks, registers GCM, opens the
							// questionnaire with the user name and finishes the activity, so Back
							// does not return to the launch screen.
							MixPanelManager.getInstance().enterDetailsEvent(name, null, email, signUpType);
							showUI();
							Intent intent = new Intent(getActivity(), QuestionnaireActivity.class);
							intent.putExtra("userName", name);
							registerGcm();
							startActivity(intent);
							getActivity().finish();
						}

						@Override
						public void onRequestFailed(String reason)
						{
							// sign up failed, try to log in with the same credentials
							doLoginCall(pass, email, false, new ILoginCallListener()
							{
								@Override
								public void onLoginFail(String reason)
								{
									showUI();
									hideKeyboard();
									showError(reason);
									onGoogleEnable();
									onFacebookEnable();
								}
							});
						}

						@Override
						public void onInvalidToken()
						{
							logout();
						}
					});
		}
	}

	protected void doLoginCall(String pass, String email)
	{
		doLoginCall(pass, email, true, null);
	}

	/**
	 * Callers pass false when they have already blocked the UI; a null callback means errors are
	 * shown directly by showError.
	 */
	protected void doLoginCall(String pass, String email, final boolean isNeedToShowProgressBar, final ILoginCallListener callback)
	{
		if (isPlayServiceAvailable())
		{
			KeyboardUtil.hideKeyboard(getActivity());
			if (isNeedToShowProgressBar)
			{
				blockUI(getString(R.string.connecting));
			}
			RequestsManager.getInstance().login(pass, email, new OnRequestManagerResponseListener<TokenResponse>()
			{
				@Override
				public void onRequestSucceed(TokenResponse result)
				{
					MixPanelManager.getInstance().sendEvent("Login");
					// onBoard from the server picks the next screen and sets the questionnaire
					// flag; the coupon and day-one flags are always set true on login.
					boolean onBoard = result.isOnBoard();
					SecurePreferences.getInstance().setQuestionnaireFilled(onBoard);
					SecurePreferences.getInstance().setSignUpCouponFilled(true);
					SecurePreferences.getInstance().setDayOneShown(true);
					showUI();
					registerGcm();
					goToNextActivity(onBoard);
				}

				@Override
				public void onRequestFailed(String reason)
				{
					// When a callback exists, it alone resets the UI and shows the error.
					if (callback != null)
					{
						callback.onLoginFail(reason);
					}
					else
					{
						showUI();
						showError(reason);
					}
				}

				@Override
				public void onInvalidToken()
				{
					logout();
				}
			});
		}
	}

	protected void goToNextActivity(boolean isOnBoard)
	{
		Intent intent;

		if (isOnBoard)
		{
			intent = new Intent(getActivity(), MainActivity.class);
		}
		else
		{
			intent = new Intent(getActivity(), QuestionnaireActivity.class);
		}

		// Finishing removes the launch screen from the back stack.
		getActivity().startActivity(intent);
		getActivity().finish();
	}

	protected void showError(String errorMsg)
	{
		onFacebookEnable();
		onGoogleEnable();
		showErrorDialog(errorMsg);
	}

	private void handleSignInResult(GoogleSignInResult result)
	{
		// The client is dropped first, so the next tryGoogleSignUp builds a new one and clears the
		// account again.
		clearGoogleAuth();
		if (isFromLoginFragment)
		{
			blockUI(getString(R.string.connecting));
		}
		else
		{
			blockUI(getString(R.string.signing_up));
		}

		if (result.isSuccess())
		{
			GoogleSignInAccount acct = result.getSignInAccount();
			if (acct != null)
			{
				String fullName = acct.getDisplayName();
				if (fullName == null || TextUtils.isEmpty(fullName))
				{
					// Falls back to the given and family names joined by a space, e.g. "Ann" and
					// "Lee" give "Ann Lee".
					fullName = acct.getGivenName() + " " + acct.getFamilyName();
				}

				// The Google account id is passed as the password argument, with type "GOOGLE".
				doSignUp(acct.getId(), acct.getEmail(), fullName, "GOOGLE");
			}
			else
			{
				showGoogleError(result);
			}
		}
		else
		{
			hideKeyboard();
			showGoogleError(result);
		}
	}

	private void showGoogleError(GoogleSignInResult result)
	{
		showUI();
		// With no status message only the UI is unblocked; showError, which also re-enables both
		// options, runs only when a message exists.
		if (result != null && result.getStatus().getStatusMessage() != null)
			showError(result.getStatus().getStatusMessage());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RC_SIGN_IN)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
				handleSignInResult(result);
			}
			else
			{
				// A cancelled or failed picker only re-enables the Google option.
				onGoogleEnable();
			}
		}
		else if (mCallbackManager != null)
		{
			// Facebook login results reach its callback only through this call; the manager stays
			// null until the first tryFacebookSignUp.
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void clearGoogleAuth()
	{
		mGoogleApiClient = null;
		isClearGoogleAccount = false;
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// The client is only disconnected, not cleared, so a later tryGoogleSignUp goes straight
		// to startGoogleAuthIntent.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
			mGoogleApiClient.disconnect();

		// Both options are re-enabled on stop, so they work when the user returns.
		onGoogleEnable();
		onFacebookEnable();
	}

	/**
	 * These hooks are empty by default; subclasses override them to re-enable their sign-in
	 * buttons.
	 */
	protected void onFacebookEnable()
	{
	}

	protected void onGoogleEnable()
	{
	}
}
