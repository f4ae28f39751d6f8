/*
 * Shared base for the app's screens. onCreate opens a Realm instance, attaches a layout listener
 * that infers whether the soft keyboard is showing, tints the status bar, sets the content view
 * from setLayout, and then runs the beforeInit, init and afterInit hooks in that order. While the
 * activity is resumed it listens for a local broadcast that shows the day-one dialog. It also
 * offers two independent blocking dialogs, toolbar setup, a country-code spinner built from
 * libphonenumber regions, a Play Services check, logout cleanup, and an optional press-back-twice
 * exit guarded by a timer. onDestroy removes the layout listener and closes the Realm.
 */
package com.galtarel.shamir.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.galtarel.shamir.R;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.services.analytics.MixPanelManager;
import com.galtarel.shamir.services.db.models.RealmScheduleModel;
import com.galtarel.shamir.services.model.DataModelProviderImpl;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.LogoutResponse;
import com.galtarel.shamir.services.lorvivel.LorvivelManager;
import com.galtarel.shamir.services.receivers.AlarmReceiver;
import com.galtarel.shamir.ui.activities.launch.LaunchActivity;
import com.galtarel.shamir.ui.adapters.CountryCodeSpinnerAdapter;
import com.galtarel.shamir.ui.customWidgets.AppSpinner;
import com.galtarel.shamir.ui.dialogs.DayOneDialogFragment;
import com.galtarel.shamir.ui.dialogs.ErrorDialogFragment;
import com.galtarel.shamir.ui.dialogs.LoadingDialog;
import com.galtarel.shamir.ui.interfaces.ICountryCodeSpinnerCallback;
import com.galtarel.shamir.ui.interfaces.I_CountryCodeSpinnerCallback;
import com.galtarel.shamir.ui.interfaces.I_DialogFragmentCallback;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.Logger;
import com.galtarel.shamir.utils.SecurePreferences;
import com.galtarel.shamir.utils.SnackBarPresentor;
import com.galtarel.shamir.utils.constants.Constants;
import com.galtarel.shamir.utils.helpers.RealmHelper;
import com.galtarel.shamir.utils.objects.CountryCodeObject;

import io.realm.Realm;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public abstract class BaseActivity extends BaseFontsSupportedActivity {
    private static final String LOG_TAG = BaseActivity.class.getSimpleName();

    /**
     * Time in milliseconds during which a second back press exits, once setNeedExitDelay has been
     * called.
     */
    private static final long EXIT_TIME = 2000;
    /**
     * Set only by setNeedExitDelay. onCreate resets it to false, so each subclass must opt in to
     * the double-press exit.
     */
    private boolean isNeedExitDelay;
    /**
     * True between a first back press and the timer reset that follows EXIT_TIME ms later.
     */
    private boolean isReadyToExit = false;
    private BroadcastReceiver mDayOneReceiver;

    /**
     * Kept current by onShowKeyboard and onHideKeyboard, so an override of either that skips super
     * leaves this flag stale.
     */
    protected boolean isKeyboardOpen = false;

    /**
     * Used by blockUserUI and unBlockUserUI. It is independent of mProgressDialog, which blockUI
     * and showUI manage.
     */
    private LoadingDialog mLoadingDialog;
    private AlertDialog mProgressDialog;

    private ErrorDialogFragment mErrorDialogFragment;
    private ViewGroup mRootLayout;
    /**
     * Runs on every global layout of the content root. It subtracts the visible frame and both
     * system bar heights from the root view height, and treats a positive difference as an open
     * keyboard. Example: a 1920 px root with a 72 px status bar, a 144 px navigation bar and a
     * 1704 px visible frame gives 0, so the keyboard is hidden. An 800 px keyboard shrinks the
     * frame to 904, giving 800, so it is shown.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int navigationBarHeight = 0;
            // Each bar height comes from a platform dimen resource. When the resource is absent,
            // that height stays 0 and is not subtracted.
            int resourceId = getResources().getIdentifier("navigation_bar_height",
                    "dimen", "android");
            if (resourceId > 0) {
                navigationBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            int statusBarHeight = 0;
            resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

            int heightDiff = mRootLayout.getRootView().getHeight() - (statusBarHeight + navigationBarHeight + r.height());
            Log.i(LOG_TAG, "onGlobalLayout: keyboardHeight <= 0" + (heightDiff <= 0));
            // Fires on every layout pass, not only when the state changes, so either hook may be
            // called repeatedly with the same state.
            if (heightDiff <= 0) {
                onHideKeyboard();
            } else {
                onShowKeyboard();
            }
        }
    };
    /**
     * Stops attachKeyboardListeners from registering twice and tells onDestroy whether to remove
     * the listener.
     */
    private boolean mIsKeyboardListenersAttached = false;
    /**
     * Owned by this activity: opened in onCreate, handed out by getRealm and closed in onDestroy.
     */
    private Realm realm;

    /**
     * Returns the layout resource that onCreate passes to setContentView.
     */
    protected abstract int setLayout();

    protected abstract void init();

    protected abstract void afterInit();

    /**
     * The three hooks run after setContentView, in the order beforeInit, init, afterInit, so the
     * views and getRealm are available in each.
     */
    protected abstract void beforeInit();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opened before the hooks run so that subclasses can query Realm from init.
        realm = Realm.getDefaultInstance();

        attachKeyboardListeners();
        setStatusBarColor();
        // Created here but registered only in onResume and unregistered in onPause, so this
        // activity does not show day-one broadcasts that arrive while it is paused.
        mDayOneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                showDayOnePop(intent);
            }
        };
        isNeedExitDelay = false;
        mLoadingDialog = new LoadingDialog(this);
        setContentView(setLayout());

        beforeInit();
        init();
        afterInit();
    }

    /**
     * Valid from onCreate until onDestroy closes it.
     */
    public Realm getRealm() {
        return realm;
    }

    /**
     * Needs a view with id toolbar in the layout. A missing toolbar or a null title leaves the
     * action bar untouched. The up arrow it enables is handled by onOptionsItemSelected.
     */
    protected void setSimpleToolbar(String actionBarTitle) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null && actionBarTitle != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(actionBarTitle);
            }
        }
    }

    /**
     * Works like setSimpleToolbar but also needs collapsing_toolbar, whose title and collapsed
     * title colour are set too. If any of toolbar, collapsing_toolbar or the title is missing,
     * nothing changes.
     */
    protected void setSimpleCollapseToolbar(String actionBarTitle) {
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null && collapsingToolbarLayout != null && actionBarTitle != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(actionBarTitle);
                collapsingToolbarLayout.setTitle(actionBarTitle);
                collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.charcoal_grey));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Up navigation just finishes the activity; every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Shows the day-one dialog only when no other dialog is open. Otherwise it asks the
     * application to retry after its short delay, so the popup is postponed rather than stacked on
     * another dialog.
     */
    public void showDayOnePop(final Intent intent){
        if (!GeneralMethods.hasOpenedDialogs(this)) {
            DayOneDialogFragment dialog = DayOneDialogFragment.newInstance(new I_DialogFragmentCallback() {
                @Override
                public void onDialogButtonCallback() {

                }

                @Override
                public void onDismiss() {
                    // On dismissal, marks the popup as shown and then forwards the dismissal to a
                    // callback the sender may have put in the intent extras under the key
                    // callback.
                    SecurePreferences.getInstance().setDayOneShown(true);
                    if(intent != null && intent.getExtras() != null){
                        I_DialogFragmentCallback dayOneCallback = intent.getExtras().getParcelable("callback");
                        if(dayOneCallback != null) {
                            dayOneCallback.onDismiss();
                        }
                    }
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {

                }
            });
            dialog.show(getSupportFragmentManager(), "dialog");
            MixPanelManager.getInstance().sendEvent("Day one pop up");
        }
        else{
            ShamirApplication.startDayOnePopUpTimer(ShamirApplication.DAY_ONE_SHORT_POP_UP_DELAY);
        }

    }

    /**
     * This method and openPrivatePolicyActivity both open WebViewActivity, passing url and title
     * extras.
     */
    public void openTermsOfUserActivity() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", getString(R.string.terms_of_use_url));
        intent.putExtra("title", getString(R.string.terms_of_use));
        startActivity(intent);
    }

    public void openPrivatePolicyActivity() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", getString(R.string.privacy_policy));
        intent.putExtra("url", getString(R.string.privacy_policy_url));
        startActivity(intent);
    }

    /**
     * Shows the LoadingDialog. Pair it with unBlockUserUI, which skips dismissal once the activity
     * is finishing.
     */
    protected void blockUserUI() {
        if (mLoadingDialog != null) {
            mLoadingDialog.show();
        }
    }

    protected void unBlockUserUI() {
        if (mLoadingDialog != null && !isFinishing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mDayOneReceiver, new IntentFilter("com.galtarel.shamir.show_day_one_popup"));
        ShamirApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDayOneReceiver);
        // Dismisses any blockUI progress dialog when the activity leaves the foreground.
        showUI();
        ShamirApplication.activityPaused();
    }

    private void setStatusBarColor() {
        // The status bar colour can only be set from API 21, so older devices keep the theme's
        // bar.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_grey));
        }
    }

    /**
     * on show keyboard callback
     */
    protected void onShowKeyboard() {
        isKeyboardOpen = true;
    }

    /**
     * On hide keyboard callback
     */
    protected void onHideKeyboard() {
        isKeyboardOpen = false;
    }

    /**
     * The flag is set even when the content root is not found, so later calls do not retry.
     * onDestroy relies on the same flag to decide whether to remove the listener.
     */
    protected void attachKeyboardListeners() {
        if (!mIsKeyboardListenersAttached) {
            mRootLayout = (ViewGroup) findViewById(android.R.id.content);
            if (mRootLayout != null) {
                mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardLayoutListener);
            }
            mIsKeyboardListenersAttached = true;
        }
    }

    /**
     * Does nothing when no view has focus, because the window token is taken from the focused
     * view.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showErrorDialog() {
        showErrorDialog(null);
    }

    /**
     * Allows one error dialog at a time: while one is showing, further calls are ignored and their
     * message is dropped. A null message is passed on to ErrorDialogFragment as is.
     */
    public void showErrorDialog(String errorMsg) {
        if (mErrorDialogFragment == null || !mErrorDialogFragment.isShowing()) {
            mErrorDialogFragment = ErrorDialogFragment.newInstance(errorMsg);
            mErrorDialogFragment.show(getSupportFragmentManager(), "Diag");
        }
    }

    /**
     * Uses the default please-wait text.
     */
    public void blockUI() {
        blockUI(getString(R.string.please_wait));
    }

    /**
     * Each call dismisses any earlier dialog before replacing mProgressDialog.
     */
    public void blockUI(String text) {
        showUI();
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(
                R.layout.fragment_loading, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        TextView error = (TextView) dialogView.findViewById(R.id.error_text);
        error.setText(text);
        mProgressDialog = dialog.create();
        // The dialog is still built and stored while the activity is finishing; only showing it is
        // skipped.
        if (!isFinishing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Dismisses only the blockUI progress dialog, if one was created; it does not touch the
     * LoadingDialog used by blockUserUI.
     */
    public void showUI() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * True for any non-null, non-empty text; text made only of spaces counts as valid.
     */
    public boolean isValidString(String text) {
        return (text != null && !TextUtils.isEmpty(text));

    }

    public void toast(String message) {
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A meeting counts as booked when a stored schedule exists and any of city, store name or time
     * range is non-empty, or its meeting date is after epoch zero.
     */
    public boolean isUserBookedMeeting() {
        RealmScheduleModel realmScheduleModel = RealmHelper.getInstance().getRealmScheduleModel(getRealm());
        return realmScheduleModel != null
                && (isValidString(realmScheduleModel.getStoreCity()) || isValidString(realmScheduleModel.getStoreName())
                || isValidString(realmScheduleModel.getTimeRange()) || realmScheduleModel.getEpochMeetingDate() > 0);
    }

    public RealmScheduleModel getRealmScheduleModel() {
        return RealmHelper.getInstance().getRealmScheduleModel(getRealm());
    }

    /**
     * Does nothing unless both the spinner and the callback are given. It builds one entry per
     * supported region, holding the dialling code and the country name in the default locale, and
     * sorts the entries by name ignoring case. The adapter's selection handler writes the +code
     * prefix into the spinner and reports it through both callback methods.
     */
    public void setCountryCodeSpinner(final AppSpinner iSpinnerCountryCode, final ICountryCodeSpinnerCallback callback) {
        if (iSpinnerCountryCode != null && callback != null) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Set<String> ccSet = getSupportedRegions(phoneUtil);
            ArrayList<CountryCodeObject> spinnerList = new ArrayList<>();
            for (String cc : ccSet) {
                CountryCodeObject countryCode = new CountryCodeObject();
                countryCode.regionCode = cc;
                countryCode.countryCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(cc);
                countryCode.regionName = getRegionDisplayName(cc, Locale.getDefault());
                spinnerList.add(countryCode);
            }
            Collections.sort(spinnerList, new Comparator<CountryCodeObject>() {
                @Override
                public int compare(CountryCodeObject item, CountryCodeObject t1) {
                    String s1 = item.regionName;
                    String s2 = t1.regionName;
                    // Regions with an empty display name sort before all others.
                    return s1.compareToIgnoreCase(s2);
                }
            });
            CountryCodeSpinnerAdapter adapter = new CountryCodeSpinnerAdapter(this, spinnerList, new I_CountryCodeSpinnerCallback() {
                @Override
                public void onItemSelected(CountryCodeObject item, int position) {
                    if (item != null) {
                        int countryCode = item.countryCode;
                        String regionName = item.regionName;
                        String strPhonePrefix = "+" + countryCode;
                        iSpinnerCountryCode.setText(strPhonePrefix);
                        callback.onPhoneCountryCodeCallback(countryCode);
                        callback.onPhoneStringCallback(strPhonePrefix);
                    }
                    // Runs even for a null item, so the dropdown is closed on every selection.
                    iSpinnerCountryCode.detachFromWindow();
                }
            });
            iSpinnerCountryCode.setAdapter(adapter);
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Sets the initial value. A saved prefix takes priority and is only displayed, without
            // invoking the callback; otherwise the SIM country is used. With no telephony service,
            // nothing is preselected.
            if (tm != null) {
                String savedPhonePrefix = SecurePreferences.getInstance().getUserPhoneNumberPrefix();
                if (GeneralMethods.isValidString(savedPhonePrefix)) {
                    iSpinnerCountryCode.setText(savedPhonePrefix);
                } else {
                    // Example: a SIM country of us becomes US, maps to dialling code 1 and shows
                    // +1, and the callback receives both 1 and +1. libphonenumber returns code 0
                    // for an unknown region.
                    String regionCode = tm.getSimCountryIso().toUpperCase(Locale.US);
                    CountryCodeObject cc = new CountryCodeObject();
                    cc.regionCode = regionCode;
                    cc.countryCode = phoneUtil.getCountryCodeForRegion(regionCode);
                    iSpinnerCountryCode.setSelection(adapter.getPositionForId(cc));
                    int countryCode = phoneUtil.getCountryCodeForRegion(regionCode);
                    String strPhonePrefix = "+" + countryCode;
                    iSpinnerCountryCode.setText(strPhonePrefix);
                    callback.onPhoneCountryCodeCallback(countryCode);
                    callback.onPhoneStringCallback(strPhonePrefix);
                }
            }
        }
    }

    /**
     * Reads the region list by reflection, trying getSupportedRegions first and then
     * getSupportedCountries, so either libphonenumber API works. Any other failure returns an
     * empty set, which leaves the spinner with no entries.
     */
    private Set<String> getSupportedRegions(PhoneNumberUtil phoneUtil) {
        try {
            try {
                Class c = phoneUtil.getClass();
                Method m = c.getMethod("getSupportedRegions");
                return (Set<String>) m.invoke(phoneUtil);
            } catch (NoSuchMethodException e) {
                Class c = phoneUtil.getClass();
                Method m = c.getMethod("getSupportedCountries");
                return (Set<String>) m.invoke(phoneUtil);
            }
        } catch (Exception e) {
            return new HashSet<>();
        }
    }

    public String getRegionDisplayName(String regionCode, Locale language) {
        // A null code and these two codes get an empty name instead of a Locale lookup.
        if ((regionCode == null) || regionCode.equals("ZZ") || regionCode.equals("001")) {
            return "";
        }
        return new Locale("", regionCode).getDisplayCountry(language);
    }

    /**
     * Returns true only when Play Services is ready. Otherwise it either shows the resolution
     * dialog, whose result returns under PLAY_SERVICES_RESOLUTION_REQUEST, or finishes the
     * activity when the user cannot resolve the error; both paths return false.
     */
    public boolean isPlayServiceAvailable() {
        GoogleApiAvailability apiAvail = GoogleApiAvailability.getInstance();
        int resultCode = apiAvail.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvail.isUserResolvableError(resultCode)) {
                apiAvail.getErrorDialog(this, resultCode, Constants.Requests.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Logger.Log("This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Local cleanup runs at once without waiting for the server reply. An invalid-token reply
     * is only logged.
     */
    public void logout() {
        RequestsManager.getInstance().logout(new OnRequestManagerResponseListener<LogoutResponse>() {
            @Override
            public void onRequestSucceed(LogoutResponse result) {
                Log.e(LOG_TAG, "onRequestSucceed clearTokenAndLogout");
            }

            @Override
            public void onRequestFailed(String reason) {
                SnackBarPresentor.showMessage(BaseActivity.this, "Error clearTokenAndLogout: " + reason);
            }

            @Override
            public void onInvalidToken() {
                Log.e(LOG_TAG, "onInvalidToken clearTokenAndLogout");
            }
        });
        clearTokenAndLogout();
    }

    /**
     * Order matters here: preferences are wiped before tutorialShown is set again, so the tutorial
     * flag survives logout while every other stored preference is cleared. After clearing alarms,
     * the data model, the schedule and the lorvivel state, it starts LaunchActivity and finishes
     * this activity.
     */
    protected void clearTokenAndLogout() {
        AlarmReceiver alarmReceiver = new AlarmReceiver();
        alarmReceiver.cancelAlarm(this);
        DataModelProviderImpl.getInstance().clearData();
        // Starts a background thread and returns at once, so the instance ID may still be deleted
        // after this activity has finished.
        removeFcmToken();
        SecurePreferences.getInstance().clearSecureSharedPreferences();
        SecurePreferences.getInstance().setTutorialShown(true);
        RealmHelper.getInstance().deleteWholeRealmObject(getRealm(), RealmScheduleModel.class);
        LorvivelManager.getInstance().forgetMe(this);
        Intent intent = new Intent(this, LaunchActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Registers for push messages: stores the device's push token and sends it to the server
     * with the device details.
     */
    public void registerGcm() {
        SecurePreferences.getInstance().setFcmToken(FirebaseInstanceId.getInstance().getToken());
        GeneralMethods.updateUserDetails();
    }

    private void removeFcmToken() {
        // Runs off the main thread because deleting the instance ID and fetching a new token are
        // blocking network calls. An IOException is only printed.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                    FirebaseInstanceId.getInstance().getToken();//request a new token after deleting the old one
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in attachKeyboardListeners so the view tree stops calling
        // into a destroyed activity.
        if (mIsKeyboardListenersAttached) {
            mRootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(mKeyboardLayoutListener);
        }
        // Closes the instance opened in onCreate; getRealm must not be used after this.
        if(realm != null){
            realm.close();
        }
        ShamirApplication.activityPaused();

    }

    /**
     * Enables the press-back-twice exit. Call it from the init hooks, because onCreate resets the
     * flag before they run.
     */
    protected void setNeedExitDelay() {
        isNeedExitDelay = true;
    }

    @Override
    public void onBackPressed() {
        // The guard applies only when no fragment is on the back stack; otherwise back pops
        // fragments as usual. Example: the first press shows the toast and arms isReadyToExit, and
        // a second press within 2000 ms finishes the activity.
        if (isNeedExitDelay && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (isReadyToExit) {
                finish();
            }
            startExitTimer();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Arms the exit flag and passes a runnable to GeneralMethods.customHandler that clears it
     * after EXIT_TIME.
     */
    private void startExitTimer() {
        Toast.makeText(getApplicationContext(), getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
        isReadyToExit = true;
        GeneralMethods.customHandler(new Runnable() {
            @Override
            public void run() {
                isReadyToExit = false;
            }
        }, EXIT_TIME);
    }
}
