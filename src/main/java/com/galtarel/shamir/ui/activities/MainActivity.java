/*
 * Home screen that loads the user's data, shows a countdown until the report is ready, and runs a
 * chain of setup pop-ups. afterInit starts two requests at once: user data and personal code. The
 * UI stays blocked until both have answered, however each one ends. Once user data is saved
 * locally, the pager is rebuilt and the countdown or report-ready view is chosen. After a 2 s
 * delay the pop-up chain starts. Each pop-up step hands the next one to a callback. A step that
 * sends the user to a settings screen sets isNeedToCheckFlowAgain instead, and onResume uses it to
 * restart the whole chain. afterInit reads the views that init looks up, so init must run first.
 */
package com.galtarel.shamir.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Parcel;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.galtarel.shamir.R;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.services.analytics.MixPanelManager;
import com.galtarel.shamir.services.db.models.RealmScheduleModel;
import com.galtarel.shamir.services.model.DataModelProviderImpl;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.GetUserCodeResponse;
import com.galtarel.shamir.services.network.responses.PushNotificationInfo;
import com.galtarel.shamir.services.network.responses.SetMessageResponse;
import com.galtarel.shamir.services.network.responses.UserInfo;
import com.galtarel.shamir.services.lorvivel.LorvivelManager;
import com.galtarel.shamir.services.receivers.AlarmReceiver;
import com.galtarel.shamir.ui.activities.launch.LaunchActivity;
import com.galtarel.shamir.ui.activities.launch.ScheduleExpertActivity;
import com.galtarel.shamir.ui.customWidgets.CountDownWidget;
import com.galtarel.shamir.ui.dialogs.BaseDialogFragment;
import com.galtarel.shamir.ui.dialogs.CounterInfoDialogFragment;
import com.galtarel.shamir.ui.dialogs.FiveFirstDaysDialogFragment;
import com.galtarel.shamir.ui.dialogs.GpsDialogFragment;
import com.galtarel.shamir.ui.dialogs.HuaweiDialogFragment;
import com.galtarel.shamir.ui.dialogs.LocationPermissionDialogFragment;
import com.galtarel.shamir.ui.dialogs.LocationPermissionWarningDialogFragment;
import com.galtarel.shamir.ui.dialogs.NoDataDialogFragment;
import com.galtarel.shamir.ui.dialogs.ReScheduleMeetingDialogFragment;
import com.galtarel.shamir.ui.dialogs.ReportReadyDialogFragment;
import com.galtarel.shamir.ui.dialogs.WifiDialogFragment;
import com.galtarel.shamir.ui.fragments.DataFragment;
import com.galtarel.shamir.ui.interfaces.ILorvivelAnonymousFlowCallback;
import com.galtarel.shamir.ui.interfaces.IPopupFlowCallback;
import com.galtarel.shamir.ui.interfaces.IReScheduleDialogFragmentCallback;
import com.galtarel.shamir.ui.interfaces.I_DialogFragmentCallback;
import com.galtarel.shamir.ui.interfaces.I_HuaweiCallback;
import com.galtarel.shamir.ui.interfaces.I_RealmListenerCallback;
import com.galtarel.shamir.ui.views.LoadingView;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.Logger;
import com.galtarel.shamir.utils.SecurePreferences;
import com.galtarel.shamir.utils.TabLayoutHandler;
import com.galtarel.shamir.utils.constants.Constants;
import com.galtarel.shamir.utils.helpers.HuaweiHelper;
import com.galtarel.shamir.utils.helpers.RealmHelper;

import java.util.Calendar;

/**
 * activity of the home screen <br />
 * this activity shows the data screen which is very important in this app
 */

public class MainActivity extends BaseActivity {

    private static final String LOG_TAG = MainActivity.class.getSimpleName();

    /**
     * Text size in sp for the tab titles, passed with the font name to
     * TabLayoutHandler.setTabFonts.
     */
    private static final int FONT_SIZE_SP = 14;

    /**
     * These four widgets show the remaining days, hours, minutes and seconds, and are rewritten on
     * every countdown tick.
     */
    private CountDownWidget mCountDownWidgetDays, mCountDownWidgetHours, mCountDownWidgetMinutes, mCountDownWidgetSeconds;
    private LinearLayout mLlReportReady;
    private LinearLayout mFlCounter;
    /**
     * Created at most once, so a later call to setCountDownTimerToReport leaves a running timer in
     * place. It is cancelled in onDestroy.
     */
    private CountDownTimer mCountDownTimer;
    private boolean isWebServiceDataOk = false;
    /**
     * Last page the user selected. When data arrives, initViewPager rebuilds the pager and reopens
     * this page instead of page 0.
     */
    private int mCurrentTab;
    private TextView mTvReportReady;
    private LoadingView mLoadingView;
    private TextView mTvHelp;
    /**
     * Kept so onPause can dismiss the logout confirmation if it is still open.
     */
    private AlertDialog mLogoutWarningDialog;

    /**
     * Dialogs that may appear one under the another.
     */
    private LocationPermissionDialogFragment mLocationPermissionDialogFragment = null;
    /**
     * Each flow dialog is stored when shown so that dismissAllDialogs can close it before the
     * chain restarts. A field stays null until its dialog has been shown once.
     */
    private HuaweiDialogFragment mHuaweiDialogFragment = null;
    private GpsDialogFragment mGpsDialogFragment = null;
    private FiveFirstDaysDialogFragment mFiveFirstDaysDialogFragment = null;
    private WifiDialogFragment mWifiDialogFragment = null;
    private LocationPermissionWarningDialogFragment mLocationPermissionWarningDialogFragment = null;
    /**
     * Opened from the help text rather than from the pop-up chain, but still closed by
     * dismissAllDialogs.
     */
    private CounterInfoDialogFragment mCounterInfoDialogFragment = null;
    private ReportReadyDialogFragment mReportReadyDialogFragment = null;
    private NoDataDialogFragment mNoDataDialogFragment = null;

    private CoordinatorLayout mLlMain;

    /**
     * Read from the "isFromReportNotification" extra. When true, the report screen is opened once
     * the user data has been processed.
     */
    private boolean isFromReportNotification = false;
    /**
     * Read from the "show_day_one_popup" extra. It chooses the onboarding order of pop-ups over
     * the returning order.
     */
    private boolean isFromOnBoarding = false;

    /**
     * Set by a dialog that sends the user out to a settings screen. onResume then restarts the
     * pop-up chain once and clears it.
     */
    private boolean isNeedToCheckFlowAgain = false;
    private TextView mTvReportBookNowCountOver;
    private TextView mTvReportBookNowStillCounting;
    /**
     * Set when the user-data request has answered in any way. Together with isGetPersonalCodeOk it
     * gates unBlockUserUI in continueAfterWsDataReceived.
     */
    private boolean isGetUserDataOk = false;
    private boolean isGetPersonalCodeOk = false;

    /**
     * Builds the launch intent. The "show_day_one_popup" key it writes is read back into
     * isFromOnBoarding by getIntentExtras.
     */
    public static Intent getIntent(Activity callingActivity, boolean isShowDayOnePopup) {
        Intent intent = new Intent(callingActivity, MainActivity.class);
        intent.putExtra("show_day_one_popup", isShowDayOnePopup);
        return intent;
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void beforeInit() {
        setNeedExitDelay();
        // The extras are read before anything else so the flags are set by the time the pop-up
        // chain chooses its path.
        getIntentExtras();
        MixPanelManager.getInstance().createPeople();
        initFirebase();
        // The block set here is lifted only from continueAfterWsDataReceived, after both startup
        // requests have answered.
        blockUserUI();
    }

    private void initFirebase() {
        try {
            // getInstance throws IllegalStateException when no default app exists yet. Only in
            // that case is the app initialized from the options in the app resources.
            FirebaseApp.getInstance();
        } catch (IllegalStateException e) {
            FirebaseApp.initializeApp(this, FirebaseOptions.fromResource(this));
        }
    }

    private void getIntentExtras() {
        Intent intentForActivity = getIntent();
        if (intentForActivity != null && intentForActivity.getExtras() != null) {
            // Each key is checked first. A flag stays false when its extra is absent, and the
            // whole step is skipped when there are no extras at all.
            if (intentForActivity.getExtras().containsKey("isFromReportNotification")) {
                isFromReportNotification = intentForActivity.getExtras().getBoolean("isFromReportNotification", false);
            }
            if (intentForActivity.getExtras().containsKey("show_day_one_popup")) {
                isFromOnBoarding = intentForActivity.getExtras().getBoolean("show_day_one_popup", false);
            }
        }
    }

    @Override
    protected void init() {
        // Only looks up views. setViewsBehavior and setClickListeners in afterInit dereference
        // these fields.
        mLoadingView = findViewById(R.id.loading_view);

        mCountDownWidgetDays = findViewById(R.id.cdwDays);
        mCountDownWidgetHours = findViewById(R.id.cdwHours);
        mCountDownWidgetMinutes = findViewById(R.id.cdwMinutes);
        mCountDownWidgetSeconds = findViewById(R.id.cdwSeconds);
        mLlReportReady = findViewById(R.id.linearReportReady);
        mFlCounter = findViewById(R.id.frameCounter);
        mTvReportReady = findViewById(R.id.tvReportIsReady);
        mTvHelp = findViewById(R.id.tvHelp);
        mLlMain = findViewById(R.id.main_content);
        mTvReportBookNowCountOver = findViewById(R.id.tvBookedNowCountOver);
        mTvReportBookNowStillCounting = findViewById(R.id.tvBookNowStillCounting);
    }

    @Override
    protected void afterInit() {
        // The connection opened here is closed in onDestroy.
        LorvivelManager.getInstance().initLorvivelConnection(this);
        new AlarmReceiver().setAlarm(this);

        setViewsBehavior();
        setClickListeners();
        setupToolBar();
        // First build shows page 0 before any data exists. continueAfterRealmResultsSaved rebuilds
        // the pager with mCurrentTab.
        initViewPager(0);
        getDataFromWs();
        checkIfNeedToUpdateUserDetails();
    }

    /**
     * Updates the user details once after the app version code has grown
     */
    private void checkIfNeedToUpdateUserDetails() {
        // The version is the literal 18, compared with the stored value. Stored -1 stores 18
        // without updating. Stored 17 calls updateUserDetails and stores 18. Stored 18 does
        // nothing, so the update runs once per increase.
        int currentAppVersionCode = 18;
        int previousAppVersionCode = SecurePreferences.getInstance().getStoredAppVersionCode();
        if (previousAppVersionCode < 0) {
            // This is meant as first init of previousAppVersionCode
            SecurePreferences.getInstance().setStoredAppVersionCode(18);
        } else if (currentAppVersionCode > previousAppVersionCode) {
            // App has just performed an upgrade
            GeneralMethods.updateUserDetails();
            SecurePreferences.getInstance().setStoredAppVersionCode(18);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void startJobScheduler() {
        stopJobScheduler();
    }

    private void stopJobScheduler() {
    }

    private void setViewsBehavior() {
        // Both booking buttons show the same state. Booked uses the "booked" text in dark with the
        // verification drawable placed above the text, since the second argument is the top
        // drawable. Otherwise it uses "book now" in neon red, and zeros remove all drawables.
        if (isUserBookedMeeting()) {
            mTvReportBookNowStillCounting.setText(getString(R.string.booked));
            mTvReportBookNowStillCounting.setTextColor(ContextCompat.getColor(this, R.color.dark));
            mTvReportBookNowStillCounting.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.verification, 0, 0);

            mTvReportBookNowCountOver.setText(getString(R.string.booked));
            mTvReportBookNowCountOver.setTextColor(ContextCompat.getColor(this, R.color.dark));
            mTvReportBookNowCountOver.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.verification, 0, 0);
        } else {
            mTvReportBookNowStillCounting.setText(getString(R.string.book_now));
            mTvReportBookNowStillCounting.setTextColor(ContextCompat.getColor(this, R.color.neon_red));
            mTvReportBookNowStillCounting.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            mTvReportBookNowCountOver.setText(getString(R.string.book_now));
            mTvReportBookNowCountOver.setTextColor(ContextCompat.getColor(this, R.color.neon_red));
            mTvReportBookNowCountOver.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // Resets to the counter view. setCountDownTimerToReport or showReportReadyLayout later
        // swaps in the report-ready layout. Because openReScheduleMeetingDialog calls this method
        // again, that reset happens there too.
        mLlReportReady.setVisibility(View.GONE);
        mFlCounter.setVisibility(View.VISIBLE);
        mLoadingView.toggleProgressBarVisibility(true);
        mLoadingView.setBackgroundColor(Color.WHITE);
    }

    /**
     * a method for the starting points for the main pop up flow
     */
    private void startPopUpFlow() {
        // Onboarding order: location permission, protected apps, day-one timer, GPS. Returning
        // order: protected apps, location permission, GPS, no-data, first days, day-one timer.
        if (isFromOnBoarding) {
            startOnBoardingPopUpFlow();
        } else { // from home screen
            startReturningPopUpFlow();
        }
    }

    private void startOnBoardingPopUpFlow() {
        // The callback runs only when permission is already granted. Otherwise the chain resumes
        // from onRequestPermissionsResult through onPermissionGranted, which re-enters at
        // showHuaweiProtectedAppDialogOnBoarding.
        checkForLocationPermission(new IPopupFlowCallback() {
            @Override
            public void onNextPopUp() {
                showHuaweiProtectedAppDialogOnBoarding();
            }
        });
    }

    private void showHuaweiProtectedAppDialogOnBoarding() {
        showHuaweiProtectedAppDialogIfNeeded(new IPopupFlowCallback() {
            @Override
            public void onNextPopUp() {
                // When the day-one pop-up was shown before, the flow goes straight to GPS.
                // Otherwise the GPS step waits for the timer pop-up to be dismissed.
                if (SecurePreferences.getInstance().isDayOnePopUpShown()) {
                    startPopUpFlowForGpsForOnBoarding();
                } else {
                    showDayOnePopForOnBoarding();
                }
            }
        });
    }

    private void showDayOnePopForOnBoarding() {
        // Only onDismiss continues the chain; the button callback does nothing. describeContents
        // and writeToParcel are Parcelable members that this callback type must supply, and they
        // write nothing.
        ShamirApplication.startDayOnePopUpTimer(ShamirApplication.DAY_ONE_POP_UP_DELAY, new I_DialogFragmentCallback() {
            @Override
            public void onDismiss() {
                startPopUpFlowForGpsForOnBoarding();
            }

            @Override
            public void onDialogButtonCallback() {

            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {

            }
        });
    }

    private void startPopUpFlowForGpsForOnBoarding() {
        // GPS is the last onboarding step, so nothing follows it.
        checkIfGpsIsAvailable(new IPopupFlowCallback() {
            @Override
            public void onNextPopUp() {
                // Nothing to do here (last pop up in the flow)
            }
        });
    }

    private void startReturningPopUpFlow() {
        // On the returning path the protected-apps step comes before the permission check, the
        // reverse of onboarding.
        showHuaweiProtectedAppDialogIfNeeded(new IPopupFlowCallback() {
            @Override
            public void onNextPopUp() {
                startPopUpFlowForLocationPermission();
            }
        });
    }

    private void showHuaweiProtectedAppDialogIfNeeded(final IPopupFlowCallback callback) {
        // Two gates apply: the stored preference, then HuaweiHelper's own check. Both "no dialog"
        // outcomes call the callback at once, so the chain moves on without a pause.
        if (SecurePreferences.getInstance().isHauweiDialogNeedToShow()) {
            HuaweiHelper.checkIfNeedHuaweiProtectedAppDialog(this, new I_HuaweiCallback() {
                @Override
                public void onShowDialog() {
                    showHuaweiDialog(callback);
                }

                @Override
                public void onNoNeedForDialog() {
                    callback.onNextPopUp();
                }
            });
        } else {
            callback.onNextPopUp();
        }
    }

    /**
     * Cancel keeps the dialog due next time and continues the chain. OK opens the protected-apps
     * screen, clears the preference and marks a rerun; it does not continue the chain, so the flow
     * restarts from onResume when the user returns.
     */
    private void showHuaweiDialog(final IPopupFlowCallback callback) {
        // Dialog in case the user is using huawei device (get callback from user action)
        mHuaweiDialogFragment = HuaweiDialogFragment.newInstance(new I_DialogFragmentCallback() {
            @Override
            public void onDismiss() {
                // Case user pressed cancel, keep showing this dialog next time
                SecurePreferences.getInstance().setHauweDialogNeedToShow(true);

                // Move to next pop up in the flow
                callback.onNextPopUp();
            }

            @Override
            public void onDialogButtonCallback() {
                // Case user pressed ok
                HuaweiHelper.openHuaweiProtectedApps(MainActivity.this);
                SecurePreferences.getInstance().setHauweDialogNeedToShow(false);
                isNeedToCheckFlowAgain = true;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
            }
        });
        mHuaweiDialogFragment.show(getSupportFragmentManager(), "huaweiDialog");
        // Analytics
        MixPanelManager.getInstance().sendEvent("Protected App Pop up show");
    }


    private void startPopUpFlowForLocationPermission() {
        checkForLocationPermission(new IPopupFlowCallback() {
            @Override
            public void onNextPopUp() {
                startPopUpFlowForGps();
            }
        });
    }

    private void startPopUpFlowForGps() {
        checkIfGpsIsAvailable(new IPopupFlowCallback() {
            @Override
            public void onNextPopUp() {
                showNoDataDialogIfNeeded();
            }
        });
    }

    /**
     * Granted: the callback continues. Not granted: cancel leads to the warning dialog, and OK
     * issues the system request, whose answer arrives in onRequestPermissionsResult. In both cases
     * the callback passed here is not used.
     */
    private void checkForLocationPermission(IPopupFlowCallback callback) {
        /*
          Location permission request dialog (get callback from user action)
         */
        // we need to ask the user for location permission for marshmallow phones
        final boolean isGranted = GeneralMethods.didLocationPermissionGranted(this);
        if (!isGranted) {
            mLocationPermissionDialogFragment = LocationPermissionDialogFragment.newInstance(new I_DialogFragmentCallback() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.M)
                public void onDismiss() {
                    // Case user pressed cancel
                    showPermissionWarningDialog(shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION));
                }

                @Override
                public void onDialogButtonCallback() {
                    // Case user pressed ok
                    askPermissions(MainActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION});
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                }
            });
            mLocationPermissionDialogFragment.show(getSupportFragmentManager(), "dialog");
        } else {
            callback.onNextPopUp();
        }
    }

    /*
     * Showing the dialog in the case where the wifi
     * is not enabled
     */
    private void checkIfWifiEnabled(final IPopupFlowCallback callback) {
        // Dismiss continues the chain. The button only marks a rerun, leaving onResume to restart
        // the flow.
        if (!GeneralMethods.isWifiEnabled(this)) {
            mWifiDialogFragment = WifiDialogFragment.newInstance(new I_DialogFragmentCallback() {
                @Override
                public void onDismiss() {
                    callback.onNextPopUp();
                }

                @Override
                public void onDialogButtonCallback() {
                    isNeedToCheckFlowAgain = true;
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                }
            });
            mWifiDialogFragment.show(getSupportFragmentManager(), "dialog");
        } else {
            callback.onNextPopUp();
        }
    }

    private void checkIfGpsIsAvailable(final IPopupFlowCallback callback) {
        /*
          GPS dialog (get callback from user action)
         */
        if (!GeneralMethods.isGPSEnable(this)) {
            showNoGpsDialog(callback);
            return;
        }

        // Reached only with GPS enabled. The location service is started before the chain moves
        // on.
        GeneralMethods.startServiceForCurrentLocation(this);
        callback.onNextPopUp();
    }

    /*
     * Showing the dialog in the case where the GPS
     * is not enabled
     */
    protected void showNoGpsDialog(final IPopupFlowCallback callback) {
        // OK opens the system location settings and marks a rerun for onResume. Dismiss continues
        // the chain immediately.
        mGpsDialogFragment = GpsDialogFragment.newInstance(new I_DialogFragmentCallback() {
            @Override
            public void onDismiss() {
                callback.onNextPopUp();
            }

            @Override
            public void onDialogButtonCallback() {
                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(myIntent);
                isNeedToCheckFlowAgain = true;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
            }
        });
        mGpsDialogFragment.show(getSupportFragmentManager(), "gpsDialog");
    }

    private void showNoDataDialogIfNeeded() {
        // Reached only on the returning path, so isFromOnBoarding is false here. The chain
        // continues to the first-days step only when the dialog is dismissed, because its button
        // callback is empty.
        if (GeneralMethods.isNoDataForUser(isFromOnBoarding)) {
            mNoDataDialogFragment = NoDataDialogFragment.newInstance(new I_DialogFragmentCallback() {
                @Override
                public void onDismiss() {
                    startPopUpFlowForFiveFirstDays();
                }

                @Override
                public void onDialogButtonCallback() {
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                }
            });
            mNoDataDialogFragment.show(getSupportFragmentManager(), "dialog");
            // Analytics
            MixPanelManager.getInstance().sendEvent("Data Not Accurate Popup");
        } else {
            startPopUpFlowForFiveFirstDays();
        }
    }

    private void startPopUpFlowForFiveFirstDays() {
        showFiveFirstDaysPopUpIfNeeded(new IPopupFlowCallback() {
            @Override
            public void onNextPopUp() {
                showDayOnePopIfNecessary();
            }
        });
    }

    private void showFiveFirstDaysPopUpIfNeeded(final IPopupFlowCallback callback) {
        // The tracking time is narrowed by an int cast. With the preference set and the day-one
        // pop-up already shown, 3 qualifies; 1 and 6 skip to the next step.
        int timeOfTracking = (int) DataModelProviderImpl.getInstance().getTimeOfTracking();
        boolean isFiveFirstDaysDialogNeedToShow = SecurePreferences.getInstance().isFiveFirstDaysDialogNeedToShow();
        boolean isDayOnePopUpShown = SecurePreferences.getInstance().isDayOnePopUpShown();

        if (timeOfTracking > 1 && timeOfTracking <= 5 && isFiveFirstDaysDialogNeedToShow && isDayOnePopUpShown) {
            // The dialog appears 3000 ms later. If the activity is finishing by then, nothing is
            // shown and the chain stops here.
            GeneralMethods.customHandler(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        mFiveFirstDaysDialogFragment = FiveFirstDaysDialogFragment.newInstance(new I_DialogFragmentCallback() {
                            @Override
                            public void onDismiss() {
                                // Both dismiss and button clear the preference, so later runs skip
                                // this dialog, and both continue the chain.
                                SecurePreferences.getInstance().setFiveFirstDaysDialogNeedToShow(false);
                                callback.onNextPopUp();
                            }

                            @Override
                            public void onDialogButtonCallback() {
                                SecurePreferences.getInstance().setFiveFirstDaysDialogNeedToShow(false);
                                callback.onNextPopUp();
                            }

                            @Override
                            public int describeContents() {
                                return 0;
                            }

                            @Override
                            public void writeToParcel(Parcel dest, int flags) {
                            }
                        });
                        mFiveFirstDaysDialogFragment.show(getSupportFragmentManager(), "dialog");
                    }
                }
            }, 3000L);
        } else {
            callback.onNextPopUp();
        }
    }

    private void showDayOnePopIfNecessary() {
        final int timeOfTracking = (int) DataModelProviderImpl.getInstance().getTimeOfTracking();
        final boolean isDayOnePopUpShown = SecurePreferences.getInstance().isDayOnePopUpShown();
        final boolean isDayOnePopUpTimerRunning = ShamirApplication.isDayOnePopUpTimerRunning();

        // The timer starts only on tracking day 0, when the pop-up was never shown and no timer is
        // running yet. This prevents a second timer when the chain reruns. No callback is passed,
        // so the returning chain ends here.
        if (!isDayOnePopUpShown && !isDayOnePopUpTimerRunning && timeOfTracking == 0) {
            ShamirApplication.startDayOnePopUpTimer(ShamirApplication.DAY_ONE_POP_UP_DELAY);
        }
    }


    private void setClickListeners() {

        mTvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is stored on each click so dismissAllDialogs can close the latest
                // one.
                mCounterInfoDialogFragment = CounterInfoDialogFragment.newInstance();
                mCounterInfoDialogFragment.show(getSupportFragmentManager(), "dialog");
            }
        });

        mTvReportBookNowStillCounting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two booking buttons differ only in the "whereFrom" tag sent to
                // ScheduleExpertActivity: "main screen" here, "after report" on the other.
                doScheduleMeetingFlow();

            }
        });

        mTvReportBookNowCountOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doScheduleMeetingFlowAfterReport();
            }
        });
    }

    private void doScheduleMeetingFlow() {
        // With a meeting booked, the user must confirm cancelling it before booking again.
        // Otherwise the schedule screen opens directly.
        if (isUserBookedMeeting()) {
            openReScheduleMeetingDialog("re-book");
        } else {
            goToScheduleExpertActivity("main screen");
        }
    }

    private void doScheduleMeetingFlowAfterReport() {
        if (isUserBookedMeeting()) {
            openReScheduleMeetingDialog("re-book");
        } else {
            goToScheduleExpertActivity("after report");
        }
    }

    private void goToScheduleExpertActivity(String from) {
        Intent intent = new Intent(MainActivity.this, ScheduleExpertActivity.class);
        // The caller's tag travels in the "whereFrom" extra.
        intent.putExtra("whereFrom", from);
        startActivity(intent);
    }

    /**
     * present dialog box for cancel meeting
     *
     * @param from - where the schedule screen is opened from after approval
     */
    private void openReScheduleMeetingDialog(final String from) {
        // Approve sends the cancel to the server, whose outcomes are only logged. It deletes the
        // local schedule without waiting for the answer, refreshes the booking buttons, then opens
        // the schedule screen with the given tag.
        ReScheduleMeetingDialogFragment dialogFragment = ReScheduleMeetingDialogFragment.newInstance(new IReScheduleDialogFragmentCallback() {
            @Override
            public void onDismiss() {
                MixPanelManager.getInstance().sendEvent("Schedule - Re-book button click", "cancel");
            }

            @Override
            public void onReScheduleCallback() {
                MixPanelManager.getInstance().sendEvent("Schedule - Re-book button click", "Approve");

                // The schedule model is read for the request here, before the local record is
                // deleted two steps below.
                RequestsManager.getInstance().sendCancelScheduleToServer(getRealmScheduleModel(), new OnRequestManagerResponseListener<SetMessageResponse>() {
                    @Override
                    public void onRequestSucceed(SetMessageResponse result) {
                        Logger.Log("");
                    }

                    @Override
                    public void onRequestFailed(String error) {
                        Logger.Log("");
                    }

                    @Override
                    public void onInvalidToken() {
                        Logger.Log("");
                    }
                });

                RealmHelper.getInstance().deleteWholeRealmObject(getRealm(), RealmScheduleModel.class);
                setViewsBehavior();
                goToScheduleExpertActivity(from);
            }

            @Override
            public void onDialogButtonCallback() {
                MixPanelManager.getInstance().sendEvent("Schedule - Re-book button click", "cancel");
            }


            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {

            }
        });
        dialogFragment.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Set count down timer to the report (till the report will be ready to the client)
     */
    private void setCountDownTimerToReport(PushNotificationInfo pushNotificationInfo) {
        // Null info or a send time of 0 or less shows the report-ready layout directly. Otherwise
        // the timer runs for sendTime minus now. A past send time gives a negative duration, and
        // the platform CountDownTimer then calls onFinish at once.
        if (pushNotificationInfo != null) {
            long futureMilliseconds = pushNotificationInfo.getSendTime();
            long currentTimeInMilliseconds = Calendar.getInstance().getTimeInMillis();
            if (futureMilliseconds > 0) {
                long totalCounterTimeInMillisecond = futureMilliseconds - currentTimeInMilliseconds;

                if (mCountDownTimer == null) {
                    // Ticks come every 1000 ms. onFinish swaps in the report-ready layout.
                    mCountDownTimer = new CountDownTimer(totalCounterTimeInMillisecond, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Example: 93,784,000 ms is 93,784 s. That gives 4 seconds (93,784 %
                            // 60), 3 minutes (1,563 % 60), 2 hours (26 % 24) and 1 day, shown as
                            // 1, 2, 3, 4.
                            int seconds = (int) (millisUntilFinished / 1000) % 60; // To get seconds
                            int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60); // To get minutes
                            int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24); // To get hours
                            int days = (int) (millisUntilFinished / (1000 * 60 * 60 * 24)); // To get days

                            mCountDownWidgetSeconds.setCounterText(String.valueOf(seconds));
                            mCountDownWidgetMinutes.setCounterText(String.valueOf(minutes));
                            mCountDownWidgetHours.setCounterText(String.valueOf(hours));
                            mCountDownWidgetDays.setCounterText(String.valueOf(days));
                        }

                        @Override
                        public void onFinish() {
                            showReportReadyLayout();
                        }
                    }.start();
                }
            } else {
                showReportReadyLayout();
            }
        } else {
            showReportReadyLayout();
        }
    }

    private void showReportReadyLayout() {
        // The finished state is persisted before the views are swapped. The click listener opens
        // the report screen.
        SecurePreferences.getInstance().setReportCounterFinished(true);
        mLlReportReady.setVisibility(View.VISIBLE);
        mFlCounter.setVisibility(View.GONE);
        mTvReportReady.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(ReportActivity.getIntent(MainActivity.this));
            }
        });
    }

    /**
     * Called at startup with 0 and again after data is saved. Each call creates a new adapter, so
     * DataFragments are created anew for the saved data, and the given page is then selected.
     */
    private void initViewPager(final int currentTab) {
        // Set up the ViewPager with the sections adapter.
        final ViewPager mViewPager = findViewById(R.id.container);
        final TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
        final SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // onPageSelected keeps mCurrentTab in step with the user's choice, so the next rebuild
        // reopens that page.
        mSectionsPagerAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(currentTab);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // This is the place where we keep the tab position that the user choose today
                mCurrentTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Applies the demi font at FONT_SIZE_SP to the tab titles after the TabLayout has been
        // linked to the pager.
        TabLayoutHandler tabLayoutHandler = new TabLayoutHandler(tabLayout, getResources().getDisplayMetrics(), getAssets());
        tabLayoutHandler.setTabFonts(getString(R.string.avenir_next_lt_pro_demi), FONT_SIZE_SP);
    }

    private void setupToolBar() {
        // set action bar:
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            // The title is hidden so the toolbar shows only the icon.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setIcon(R.drawable.action_bar_icon);
        }
    }

    private void getDataFromWs() {
        // Both requests start together. Every outcome of each, whether success, failure or invalid
        // token, sets its flag and calls continueAfterWsDataReceived, so the block set in
        // beforeInit is lifted in every case.
        DataModelProviderImpl.getInstance().fetchUserData(new DataModelProviderImpl.OnDataRetrievedListener() {
            @Override
            public void onDataRetried(final UserInfo userInfo) {
                // When the activity is finishing or no user info arrives, nothing is saved, but the
                // request still counts as answered for unblocking.
                if (!isFinishing() && userInfo != null) {
                    RealmHelper.getInstance().saveBarDataModelResults(MainActivity.this, new I_RealmListenerCallback() {
                        @Override
                        public void onSuccess() {
                            // Save success and save error take the same path. The data is
                            // processed before the flag is set and the unblock check runs.
                            continueAfterRealmResultsSaved(userInfo);
                            isGetUserDataOk = true;
                            continueAfterWsDataReceived();
                        }

                        @Override
                        public void onError() {
                            continueAfterRealmResultsSaved(userInfo);
                            isGetUserDataOk = true;
                            continueAfterWsDataReceived();
                        }
                    });
                } else {
                    isGetUserDataOk = true;
                    continueAfterWsDataReceived();
                }
            }

            @Override
            public void onFailed(String error) {
                isGetUserDataOk = true;
                continueAfterWsDataReceived();

                // The error text replaces the spinner in the loading view, unless the activity is
                // already finishing.
                if (!isFinishing()) {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.setText(error);
                    mLoadingView.toggleProgressBarVisibility(false);
                    mLoadingView.setBackgroundColor(Color.WHITE);
                }
            }

            @Override
            public void onInvalidToken() {
                isGetUserDataOk = true;
                continueAfterWsDataReceived();
                // An invalid token still completes the unblock bookkeeping before logging out.
                logout();
            }
        });

        RequestsManager.getInstance().getUserCode(new OnRequestManagerResponseListener<GetUserCodeResponse>() {
            @Override
            public void onRequestSucceed(GetUserCodeResponse result) {
                // The flag is set before saving, and the unblock check runs after the code is
                // saved.
                isGetPersonalCodeOk = true;
                RealmHelper.getInstance().savePersonalCode(getRealm(), result);
                continueAfterWsDataReceived();
            }

            @Override
            public void onRequestFailed(String error) {
                isGetPersonalCodeOk = true;
                continueAfterWsDataReceived();
            }

            @Override
            public void onInvalidToken() {
                isGetPersonalCodeOk = true;
                continueAfterWsDataReceived();
            }
        });
    }

    private void continueAfterWsDataReceived() {
        // Example: user data answers first, so the check fails. When the code answers, both flags
        // are true and are reset before unBlockUserUI. The reset stops a later single answer from
        // unblocking again.
        if (isGetUserDataOk && isGetPersonalCodeOk) {
            isGetUserDataOk = false;
            isGetPersonalCodeOk = false;
            unBlockUserUI();
        }
    }

    private void continueAfterRealmResultsSaved(UserInfo userInfo) {
        isWebServiceDataOk = true;
        // Hides the loading view and rebuilds the pager on the user's current page, so the
        // fragments are created after the save has finished.
        mLoadingView.toggleViewVisibility(false);
        initViewPager(mCurrentTab);
        // Name, registration date and the Lorvivel step are taken only when personal info is
        // present.
        if (userInfo.getPersonalInfo() != null) {
            SecurePreferences.getInstance().setUserName(userInfo.getPersonalInfo().getName());
            SecurePreferences.getInstance().setRegistrationDate(userInfo.getPersonalInfo().getRegDate());
            sendLorvivelIdToWsIfNeeded(userInfo.getPersonalInfo().isHasLorvivelToken());
        }

        /*
          set report count down (how much days we still need to track data by)
         */
        // check if the report is ready (counter finished) --> show report view and set click listener on it
        // if not --> show counter view
        PushNotificationInfo pushNotificationInfo = userInfo.getPushNotificationInfo();
        // Chooses between the running countdown and the report-ready layout.
        setCountDownTimerToReport(pushNotificationInfo);
        // Days count string
        int daysLeft = userInfo.getTimeLeft();

        @SuppressWarnings("UnusedAssignment")
        String textToPresent = "";
        if (daysLeft > 0) {
            String formatDays = this.getString(R.string.collection_time_left_d_days);
            textToPresent = String.format(formatDays, daysLeft);
        } else {
            String daysRecordedString = getString(R.string.collection_time_complete);
            textToPresent = daysRecordedString;
        }

        // Restarts the pop-up chain once the data is in. The "no data" and "first days" checks
        // depend on the saved data.
        doPopUpFlowHandler();
        // Opens the report screen after the data has been processed, when the launch came from a
        // report notification.
        checkIfNeedToOpenReportActivity();
    }

    private void sendLorvivelIdToWsIfNeeded(boolean hasLorvivelToken) {
        // Every branch below ends with showUI, either directly or from the anonymous-flow
        // callbacks.
        blockUI();

        // A client that is not logged in goes through anonymous authentication, whatever the
        // server reports about its token.
        if (!LorvivelManager.getInstance().getClient().isLoggedIn()) {
            doLorvivelAnonymousAuthenticationFlow();
        } else {
            final String lorvivelUserAccessToken = SecurePreferences.getInstance().getLorvivelUserAccessToken();
            final String lorvivelUserId = SecurePreferences.getInstance().getLorvivelUserId();

            // When the server already holds a Lorvivel token, nothing is sent. The stored token and
            // id are sent only when both are present.
            if (hasLorvivelToken) {
                // Nothing to do here
                showUI();
            } else if (GeneralMethods.isValidString(lorvivelUserAccessToken) && GeneralMethods.isValidString(lorvivelUserId)) {
                // Send lorvivel data to ws; its answer goes to the anonymous flow's callback, if
                // any, so the UI is shown here.
                LorvivelManager.getInstance().sendLorvivelDataToWs();
                showUI();
            } else {
                doLorvivelAnonymousAuthenticationFlow();
            }
        }
    }

    private void doLorvivelAnonymousAuthenticationFlow() {
        LorvivelManager.getInstance().anonymousAuthenticationFlow(this, new ILorvivelAnonymousFlowCallback() {
            @Override
            public void onSuccessLorvivelFlow() {
                // Success and failure both end by showing the UI, so the blocking started in
                // sendLorvivelIdToWsIfNeeded is always released.
                Logger.Log("");
                showUI();
            }

            @Override
            public void onFailedLorvivelFlow() {
                Logger.Log("");
                showUI();
            }
        });
    }

    private void checkIfNeedToOpenReportActivity() {
        // The flag is never cleared here, so each processed data load repeats this launch.
        if (isFromReportNotification) {
            startActivity(ReportActivity.getIntent(this));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_data, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // if the report is ready we show find a store item in the menu
        if (GeneralMethods.isReportReady()) {
            menu.findItem(R.id.findStore).setVisible(true);
        } else {
            menu.findItem(R.id.findStore).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Handled items return true after sending an analytics event and starting their screen.
        // Unknown ids go to the superclass.
        switch (id) {
            case R.id.my_profile:
                MixPanelManager.getInstance().sendEvent("Menu view - Profile");
                goToMyProfile();
                break;
            case R.id.my_code:
                MixPanelManager.getInstance().sendEvent("Menu view - Code");
                startActivity(MyCodeActivity.getIntent(this));
                break;
            case R.id.feedback:
                MixPanelManager.getInstance().sendEvent("Menu view - Feedback");
                startActivity(FeedbackActivity.getIntent(this));
                break;
            case R.id.your_report:
                MixPanelManager.getInstance().sendEvent("Menu view - Report");
                startActivity(ReportActivity.getIntent(this));
                break;
            // Logout asks for confirmation first instead of logging out at once.
            case R.id.logout:
                showLogoutWarningDialog();
                break;
            case R.id.findStore:
                Logger.Log("");
                openFindStoreActivity("From menu");
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * open the find store activity
     *
     * @param action - String - here is from (for mix panel)
     */
    private void openFindStoreActivity(String action) {
        // The same action string is sent as the analytics property and passed to
        // FindStoreActivity.
        MixPanelManager.getInstance().sendEvent("Find a store", action);

        startActivity(FindStoreActivity.getIntent(this, action));
    }


    private void simulateLorvivelEvent() {
        LorvivelManager.getInstance().getClient().simulateAnEvent(); // For debug
    }

    private void sendEmitActivitiesTest() {
        RealmHelper.getInstance().getRealmLog(getRealm());
        Logger.Log("");

        RealmHelper.getInstance().getAllPartialActivityDataModelResults(getRealm());
        Logger.Log("");

        RealmHelper.getInstance().getRealmActivities(getRealm());
        Logger.Log("");

        Logger.Log("");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent still returns the launching intent, which onResume
        // hands to handlePush.
        super.onNewIntent(intent);
        handlePush(intent);
    }

    private void handlePush(Intent intent) {
        // Acts only when the extra is present and true.
        if (intent.getExtras() != null && intent.getExtras().containsKey("show_congradulations_popup")) {
            if (intent.getBooleanExtra("show_congradulations_popup", false)) {
                // Taken once, so a later resume does not show the pop-up again.
                intent.removeExtra("show_congradulations_popup");
                // With a stored token, the report-ready dialog is shown and its button opens the
                // report. Without one, the launch screen replaces this activity.
                if (SecurePreferences.getInstance().hasToken()) {
                    mReportReadyDialogFragment = ReportReadyDialogFragment.newInstance(new I_DialogFragmentCallback() {
                        @Override
                        public void onDismiss() {
                        }

                        @Override
                        public void onDialogButtonCallback() {
                            startActivity(ReportActivity.getIntent(MainActivity.this));
                        }

                        @Override
                        public int describeContents() {
                            return 0;
                        }

                        @Override
                        public void writeToParcel(Parcel dest, int flags) {

                        }
                    });
                    mReportReadyDialogFragment.show(getSupportFragmentManager(), "dialog");
                } else {
                    startActivity(new Intent(MainActivity.this, LaunchActivity.class));
                    finish();
                }
            }
        }
    }

    /**
     * Dismiss does nothing, so the pop-up chain stops here. When denyAlways is true, the button
     * opens the app's details screen, which marks a rerun. Otherwise it asks for both coarse and
     * fine location again.
     */
    private void showPermissionWarningDialog(final boolean denyAlways) {
        MixPanelManager.getInstance().sendEvent("Location permission pop up");

        mLocationPermissionWarningDialogFragment = LocationPermissionWarningDialogFragment.newInstance(new I_DialogFragmentCallback() {
            @Override
            public void onDismiss() {
            }

            @Override
            public void onDialogButtonCallback() {
                if (denyAlways) {
                    startInstalledAppDetailsActivity();
                } else {
                    askPermissions(MainActivity.this, new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION});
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
        mLocationPermissionWarningDialogFragment.show(getSupportFragmentManager(), "dialogg");
    }

    private void askPermissions(Activity activity, String[] permissions) {
        // Uses REQUEST_PERMISSIONS so the answer is matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, permissions, Constants.Requests.REQUEST_PERMISSIONS);
    }

    /**
     * android 6.0 Marshmallow
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d(LOG_TAG, "onRequestPermissionsResult");
        switch (requestCode) {
            case Constants.Requests.REQUEST_PERMISSIONS:
                // The first denied entry ends the method after the rationale dialog. Example:
                // results [GRANTED, DENIED] for coarse and fine lead to a rationale for fine. With
                // no denied entries, including an empty array, the flow continues as granted.
                // Other request codes are ignored.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        MixPanelManager.getInstance().sendEvent("Google location Permission", "Permission Denied");
                        showRationalDialog(permissions[i]);
                        return;
                    }
                }
                onPermissionGranted();
        }
    }

    private void onPermissionGranted() {
        MixPanelManager.getInstance().sendEvent("Google location Permission", "Allow Permission");
        // Resumes the chain right after the permission step of the current path: protected apps on
        // onboarding, GPS on returning.
        if (isFromOnBoarding) {
            showHuaweiProtectedAppDialogOnBoarding();
        } else {
            startPopUpFlowForGps();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showRationalDialog(String permission) {
        // After a denial, a false rationale answer means the system will not ask again. The
        // warning dialog then sends the user to the app settings instead of re-requesting.
        final boolean showRational = shouldShowRequestPermissionRationale(permission);
        final boolean denyPremanently = !showRational;
        showPermissionWarningDialog(denyPremanently);
    }

    /**
     * an intent to the system settings
     */
    private void startInstalledAppDetailsActivity() {
        // Set before leaving, so returning to this screen restarts the pop-up chain.
        isNeedToCheckFlowAgain = true;

        final Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The "package:" URI points the details screen at this app. The flags open it in a new
        // task, outside history and recents.
        i.setData(Uri.parse("package:" + getPackageName()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(i);
    }

    @Override
    protected void onPause() {
        // Prevents the logout dialog from remaining attached while the activity is paused.
        if (mLogoutWarningDialog != null) {
            mLogoutWarningDialog.dismiss();
        }

        ShamirApplication.activityPaused();
        super.onPause();

        // Matches the registration made in onResume, so the receiver is registered only while the
        // activity is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(placesUpdateReceiver);
    }

    @Override
    protected void onResume() {
        ShamirApplication.activityResumed();
        super.onResume();
        // Runs on each resume. The extra is removed once handled, so the congratulation dialog
        // appears once per intent.
        handlePush(getIntent());

        LocalBroadcastManager.getInstance(this).registerReceiver(placesUpdateReceiver, new IntentFilter("com.woorlds.update.intent"));

        // The rerun is scheduled before the flag is cleared. Because doPopUpFlowHandler only posts
        // the restart, clearing afterwards cannot skip it.
        if (isNeedToCheckFlowAgain) {
            doPopUpFlowHandler();
            isNeedToCheckFlowAgain = false;
        }
    }

    /**
     * Registered in onResume for the "com.woorlds.update.intent" action and unregistered in
     * onPause. It takes no action on receipt.
     */
    private BroadcastReceiver placesUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing to do here
        }
    };

    /**
     * Closes any open flow dialog first, so a restarted chain does not stack dialogs. The restart
     * is passed to customHandler with a 2000 ms delay.
     */
    private void doPopUpFlowHandler() {
        dismissAllDialogs();

        GeneralMethods.customHandler(new Runnable() {
            @Override
            public void run() {
                startPopUpFlow();
            }
        }, 2000);
    }

    /**
     * Covers the nine stored dialog fields. The logout and re-schedule dialogs are not among them.
     */
    private void dismissAllDialogs() {
        dismissSingleDialog(mLocationPermissionDialogFragment);
        dismissSingleDialog(mHuaweiDialogFragment);
        dismissSingleDialog(mGpsDialogFragment);
        dismissSingleDialog(mFiveFirstDaysDialogFragment);
        dismissSingleDialog(mWifiDialogFragment);
        dismissSingleDialog(mCounterInfoDialogFragment);
        dismissSingleDialog(mReportReadyDialogFragment);
        dismissSingleDialog(mNoDataDialogFragment);
        dismissSingleDialog(mLocationPermissionWarningDialogFragment);
    }

    private void dismissSingleDialog(BaseDialogFragment dialog) {
        // A null field means the dialog was never shown. A stored one is dismissed only when
        // isShowing reports true.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    private void goToMyProfile() {
        final Intent intent = new Intent(this, ProfileActivity.class);
        startActivity(intent);
    }

    private void showLogoutWarningDialog() {
        // The dialog cannot be cancelled, so only its two buttons close it. Yes sends an analytics
        // event and logs out.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.logout_dialog_message, getString(R.string.app_name)))
                .setCancelable(false);

        alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // clear user data
                MixPanelManager.getInstance().sendEvent("Logout");
                logout();
                dialog.dismiss();
            }
        });

        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Kept in a field so onPause can dismiss it.
        mLogoutWarningDialog = alertDialogBuilder.create();
        mLogoutWarningDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(LOG_TAG, "KeyDown" + keyCode);
        boolean handled;
        // The menu key is consumed and tracked so its later key events stay with this activity.
        // All other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            event.startTracking();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the countdown so ticks no longer update the widgets after destruction.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        // Closes the connection opened in afterInit.
        LorvivelManager.getInstance().disconnect();
    }

    /*
     * A FragmentStatePagerAdapter that returns a DataFragment
     * for each of the tabs.
     */
    private class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new DataFragment is created for each requested position, with the position passed
            // to it.
            return DataFragment.newInstance(position);
        }

        // Show 2 total pages.
        @Override
        public int getCount() {
            // Must match the two titled positions in getPageTitle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page 0 is life style and page 1 is exposures. Any other position has no title.
            switch (position) {
                case 0:
                    return getString(R.string.life_style);
                case 1:
                    return getString(R.string.exposures);
            }
            return null;
        }

    }
}
