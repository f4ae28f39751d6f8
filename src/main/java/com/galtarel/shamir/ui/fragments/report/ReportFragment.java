/*
 * Shows the user's report as a list of bars, or an empty-report panel when no report is ready.
 * With a report, it fills a RecyclerView from Realm good-to-check and important-to-check results,
 * personal info and the personal code. After a five-second delay it offers a coupon dialog, unless
 * a saved flag shows that dialog has already been handled. Closing the dialog or pressing its
 * button sets that flag and then shows the analyze button, which opens the same dialog again.
 * Tapping a bar's arrow opens its details screen.
 */
package com.galtarel.shamir.ui.fragments.report;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.services.analytics.MixPanelManager;
import com.galtarel.shamir.services.model.DataModelProviderImpl;
import com.galtarel.shamir.services.network.responses.PersonalInfo;
import com.galtarel.shamir.ui.activities.launch.SignUpCouponActivity;
import com.galtarel.shamir.ui.activities.DetailsActivity;
import com.galtarel.shamir.ui.adapters.ReportAdapter;
import com.galtarel.shamir.ui.dialogs.CouponDialogFragment;
import com.galtarel.shamir.ui.fragments.BaseFragment;
import com.galtarel.shamir.ui.interfaces.IFragmentTransactionSupported;
import com.galtarel.shamir.ui.interfaces.IKeyboardListener;
import com.galtarel.shamir.ui.interfaces.IReportAdapterCallback;
import com.galtarel.shamir.ui.interfaces.I_DialogFragmentCallback;
import com.galtarel.shamir.ui.views.VerticalSpaceItemDecoration;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.Logger;
import com.galtarel.shamir.utils.SecurePreferences;
import com.galtarel.shamir.utils.helpers.RealmHelper;

public class ReportFragment extends BaseFragment implements IKeyboardListener {
    /**
     * Milliseconds before the coupon dialog is offered through GeneralMethods.customHandler.
     */
    private static final long POP_UP_TIMER_DELAY = 5000;
    private RecyclerView mRecyclerView;
    private LinearLayout mLlNoReport;
    private TextView mTvAnalyzeIt;

    private IFragmentTransactionSupported mFragmentSupportHandler;
    private Fragment mFragment = null;
    private IKeyboardListener mKeyboardListener = null;
    /**
     * Non-null while a coupon dialog opened here is showing; both dialog callbacks reset it, so
     * this fragment opens at most one at a time.
     */
    private CouponDialogFragment mCouponDialogFragment = null;

    public static ReportFragment newInstance() {
        return new ReportFragment();
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_report;
    }

    @Override
    protected void beforeInit() {
    }

    @Override
    protected void init(View v) {
        mLlNoReport = (LinearLayout) v.findViewById(R.id.linearNoReport);
        mTvAnalyzeIt = (TextView) v.findViewById(R.id.tvAppBlueButton);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.report_list);
    }

    @Override
    protected void afterInit() {
        // GeneralMethods.isReportReady chooses the layout; the no-report branch wires no listeners
        // and starts no timer.
        if (hasReport()) {
            setViewsBehavior();
            initRecycleView();
            setOnClickListeners();
            startCouponDialogTimer();
        } else {
            //show no report
            mTvAnalyzeIt.setVisibility(View.GONE);
            showNoReportView();
        }
    }

    private void setViewsBehavior() {

        // Both coupon dialog callbacks set this saved flag, so the button is shown from the start
        // only after the dialog has been handled once.
        if(SecurePreferences.getInstance().isContactProfessionalDialogShown()){
            mTvAnalyzeIt.setVisibility(View.VISIBLE);
        } else {
            mTvAnalyzeIt.setVisibility(View.GONE);
        }

    }

    private void startCouponDialogTimer() {
        GeneralMethods.customHandler(new Runnable() {
            @Override
            public void run() {
                // The flag is checked again when the timer fires, because it may have been set
                // during the delay.
                if(!SecurePreferences.getInstance().isContactProfessionalDialogShown()){
                    openCouponDialogFragment();
                }

            }
        }, POP_UP_TIMER_DELAY);
    }

    private void openCouponDialogFragment(){
        //only when the screen is showing and no coupon dialog is open yet
        if(isVisible() && getActivity() != null && !getActivity().isFinishing() && mCouponDialogFragment == null) {
            // Both callbacks save the flag, so later timers skip the dialog and setViewsBehavior
            // shows the button on the next creation.
            mCouponDialogFragment = CouponDialogFragment.newInstance(new I_DialogFragmentCallback() {
                @Override
                public void onDismiss() {
                    MixPanelManager.getInstance().sendEvent("Coupon popup", "Exit");
                    SecurePreferences.getInstance().setContactProfessionalDialogShown(true);

                    GeneralMethods.customHandler(new Runnable() {
                        @Override
                        public void run() {
                            //Show button
                            mTvAnalyzeIt.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                    // Cleared right away while the 500 ms reveal is still pending, so the button
                    // can open a new dialog afterwards.
                    mCouponDialogFragment = null;
                }

                @Override
                public void onDialogButtonCallback() {
                    MixPanelManager.getInstance().sendEvent("Coupon popup", "Enter phone number");
                    SecurePreferences.getInstance().setContactProfessionalDialogShown(true);
                    // The 50 ms delay lets the dialog close before SignUpCouponActivity starts; the
                    // button is shown 500 ms after that.
                    GeneralMethods.customHandler(new Runnable() {
                        @Override
                        public void run() {
                            openCouponActivity();

                            //Show button
                            GeneralMethods.customHandler(new Runnable() {
                                @Override
                                public void run() {
                                    mTvAnalyzeIt.setVisibility(View.VISIBLE);
                                }
                            }, 500);
                        }
                    }, 50);
                    // Cleared before the delayed activity start runs, matching the dismiss path.
                    mCouponDialogFragment = null;
                }

                // The callback also carries Parcelable methods; writeToParcel writes nothing, so
                // none of its state goes into a parcel.
                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel parcel, int flags) {
                }
            });
            // Uses the child fragment manager, so the dialog is tied to this fragment.
            mCouponDialogFragment.show(getChildFragmentManager(), "dialog");
        }
    }

    /**
     * Called from the 50 ms delayed runnable, after the dialog reference has already been cleared.
     */
    private void openCouponActivity() {
        Intent intent = new Intent(getActivity(), SignUpCouponActivity.class);
        startActivity(intent);
    }

    private void setOnClickListeners() {
        mTvAnalyzeIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MixPanelManager.getInstance().sendEvent("New Report", "Get analysis button");
                openCouponDialogFragment();

            }
        });

    }


    @Override
    public void onAttach(Context activity) {

        super.onAttach(activity);
        try {
            // The host must implement IFragmentTransactionSupported; any other activity fails here
            // with a ClassCastException that names it.
            mFragmentSupportHandler = (IFragmentTransactionSupported) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentSupportHandler");
        }
    }

    private void initRecycleView() {

        // get data variables
        PersonalInfo personalInfo = DataModelProviderImpl.getInstance().getPersonalInfo();
        String strPersonalCode = RealmHelper.getInstance()
                .getPersonalCode(getRealm());

        // initialize adapter
        ReportAdapter reportAdapter = new ReportAdapter(
                getActivity(),
                RealmHelper.getInstance().getGoodToCheckBarDataResults(getRealm()),
                RealmHelper.getInstance().getImportantToCheckBarDataResults(getRealm()),
                personalInfo,
                strPersonalCode,
                new IReportAdapterCallback() {
                    // barType names the tapped bar and is used both as the analytics value and as
                    // the DetailsActivity argument.
                    @Override
                    public void onArrowClick(String barType) {
                        //send event to mixpanel
                        MixPanelManager.getInstance().sendEvent("New Report - Activity view",
                                barType);

                        // open details activity
                        startActivity(DetailsActivity.newIntent(getActivity(), barType));
                    }
                });

        // initialize
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        // getDimension returns pixels as a float, and the cast drops the fraction, e.g. 12.75
        // becomes 12.
        VerticalSpaceItemDecoration dividerItemDecoration = new VerticalSpaceItemDecoration
                (getActivity(), (int) getResources().getDimension(R.dimen.bar_list_divider_height_space));
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // Tells the RecyclerView that adapter changes do not change its own size, so it need not
        // measure itself again.
        mRecyclerView.setHasFixedSize(true);

        // attach adapter
        mRecyclerView.setAdapter(reportAdapter);

    }

    private boolean hasReport() {
        return GeneralMethods.isReportReady();
    }

    private void showNoReportView() {
        mLlNoReport.setVisibility(View.VISIBLE);
    }

    @Override
    public void onKeyboardUp() {
        Logger.Log("");
        if (mKeyboardListener != null) {
            mKeyboardListener.onKeyboardUp();
        }
    }

    @Override
    public void onKeyboardDown() {
        Logger.Log("");
        if (mKeyboardListener != null) {
            mKeyboardListener.onKeyboardDown();
        }
    }
}
