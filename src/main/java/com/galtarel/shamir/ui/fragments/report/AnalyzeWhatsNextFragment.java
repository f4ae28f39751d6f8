/*
 * Shows the next-steps screen after a report. It fetches the user's glasses code, then fills
 * several texts whose opening characters are bold and a line with the code in color. It also wires
 * buttons that open the contact-professional screen or the store finder. beforeInit blocks the UI,
 * and the code request's success, failure and invalid-token callbacks all call setTextSpannable,
 * which unblocks it. After the contact fragment replaces this one, keyboard up and down events
 * received here are passed on to it if it implements IKeyboardListener.
 */
package com.galtarel.shamir.ui.fragments.report;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.services.analytics.MixPanelManager;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.GetUserCodeResponse;
import com.galtarel.shamir.ui.activities.FindStoreActivity;
import com.galtarel.shamir.ui.activities.ReportActivity;
import com.galtarel.shamir.ui.activities.launch.LaunchActivity;
import com.galtarel.shamir.ui.fragments.BaseFragment;
import com.galtarel.shamir.ui.interfaces.IKeyboardListener;
import com.galtarel.shamir.utils.GeneralMethods;

public class AnalyzeWhatsNextFragment extends BaseFragment implements IKeyboardListener {

    private TextView mTvAnalyzeFree;
    private TextView mTvContactProfessional;
    private TextView mTvFindStore;
    private TextView mTvGetPersonalLifeStyle;
    private TextView mTvAnalyzeReport;
    private TextView mTvGetPersonalGlasses;
    private TextView mTvGlassesCode;

    /**
     * Fragment returned by ReportActivity.replaceFragment for the contact screen, kept so keyboard
     * events can be forwarded to it.
     */
    Fragment mFragment = null;
    private IKeyboardListener mKeyboardListener = null;
    /**
     * Starts empty, so the code line still shows just its intro text when the request fails or
     * returns no code.
     */
    private String mStrGlassesCode = "";

    public static AnalyzeWhatsNextFragment newInstance() {
        return new AnalyzeWhatsNextFragment();
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_analyze_whats_next;
    }

    @Override
    protected void beforeInit() {
        // Stays blocked until setTextSpannable calls showUI after the user-code request answers.
        blockUI();
    }

    @Override
    protected void init(View v) {
        mTvContactProfessional = (TextView) v.findViewById(R.id.tvContactProfessional);
        mTvAnalyzeFree = (TextView) v.findViewById(R.id.tvAnalyzeFree);
        mTvFindStore = (TextView) v.findViewById(R.id.tvFindStore);
        mTvGetPersonalLifeStyle = (TextView) v.findViewById(R.id.tvGetPersonalLifeStyle);
        mTvAnalyzeReport = (TextView) v.findViewById(R.id.tvAnalyzeReport);
        mTvGetPersonalGlasses = (TextView) v.findViewById(R.id.tvGetPersonalGlasses);
        mTvGlassesCode = (TextView) v.findViewById(R.id.tvCode);
    }

    @Override
    protected void afterInit() {
        // Started before the listeners are set; the texts stay unfilled until one of its callbacks
        // runs.
        getUserCode();
        mTvContactProfessional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only ReportActivity has replaceFragment, so with any other host a tap just sends
                // the analytics event.
                if (getActivity() != null && getActivity() instanceof ReportActivity) {
                    mFragment = ((ReportActivity) getActivity())
                            .replaceFragment(new ContactProfessionalFragment(), true);
                    // The listener is replaced only when the new fragment implements
                    // IKeyboardListener; otherwise the previous value, null at first, is kept.
                    if (mFragment != null && mFragment instanceof IKeyboardListener) {
                        mKeyboardListener = (IKeyboardListener) mFragment;
                    }
                }
                MixPanelManager.getInstance().sendEvent("Analyze it screen", "contract a professional");
            }
        });

        mTvFindStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(FindStoreActivity.getIntent(getActivity(), null));
                MixPanelManager.getInstance().sendEvent("Analyze it screen", "Find a store");
            }
        });
    }

    private void getUserCode() {
        RequestsManager.getInstance().getUserCode(new
                                                          OnRequestManagerResponseListener<GetUserCodeResponse>() {
            @Override
            public void onRequestSucceed(GetUserCodeResponse result) {
                // A null result or a null code keeps the previous value, so the text falls back to
                // the intro alone.
                if (result != null && result.getUserCode() != null) {
                    mStrGlassesCode = result.getUserCode();
                }
                setTextSpannable();
            }

            @Override
            public void onRequestFailed(String reason) {
                setTextSpannable();
            }

            @Override
            public void onInvalidToken() {
                setTextSpannable();
            }
        });
    }

    private void setTextSpannable() {
        showUI();

        // Each value is an exclusive end index with start 0, so the first 3, 7 and 7 characters of
        // the three texts are bold, or 7, 8 and 7 when the GeneralMethods version check is true.
        int firstSpannableEnd = 3;
        int secondSpannableEnd = 7;
        int thirdSpannableEnd = 7;
        if (GeneralMethods.isAfflelouVersion()) {
            firstSpannableEnd = 7;
            secondSpannableEnd = 8;
            thirdSpannableEnd = 7;
        }

        // The network callback can arrive after the fragment is detached, and getString needs it
        // attached, so nothing is set then, though showUI above has already run.
        if(isAdded()) {
            GeneralMethods.setBoldSpannableTextWithTwoStrings(getActivity(), mTvAnalyzeFree, getString(R.string
                    .analyze_is_totally_free), getString(R.string.free_upper_case));
            GeneralMethods.setBoldSpannableText(getActivity(), mTvGetPersonalLifeStyle, getString(R.string
                    .get_your_personal_lifestyle_report), 0, firstSpannableEnd);
            GeneralMethods.setBoldSpannableText(getActivity(), mTvAnalyzeReport, getString(R.string
                    .analyze_your_report_with_a_professional), 0, secondSpannableEnd);
            GeneralMethods.setBoldSpannableText(getActivity(), mTvGetPersonalGlasses, getString(R.string
                    .receive_your_first_personalized_glasses), 0, thirdSpannableEnd);
            //set glasses code
            String glasses_code_intro = getString(R.string.your_glasses_code_is);
            // Example: an intro of "Your code is " (13 characters) plus the code "AB12" colors
            // characters 13 to 17, only the code; an empty code gives an empty span.
            String wholeWord = glasses_code_intro + mStrGlassesCode;
            Spannable spannable = new SpannableString(glasses_code_intro + mStrGlassesCode);
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.azure)),
                    glasses_code_intro.length(),
                    wholeWord.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvGlassesCode.setText(spannable);
        }
    }

    /**
     * Opens LaunchActivity and finishes the host, so getActivity() must be non-null when this
     * runs.
     */
    protected void clearTokenAndLogout() {
        Intent intent = new Intent(getActivity(), LaunchActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onKeyboardUp() {
        // Null until the contact fragment has been opened from this screen; keyboard events before
        // that are dropped.
        if (mKeyboardListener != null) {
            mKeyboardListener.onKeyboardUp();
        }
    }

    @Override
    public void onKeyboardDown() {
        if (mKeyboardListener != null) {
            mKeyboardListener.onKeyboardDown();
        }
    }
}
