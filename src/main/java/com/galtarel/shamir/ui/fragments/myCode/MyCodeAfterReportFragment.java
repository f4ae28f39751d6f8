/*
 * Shows the user's code after a report. beforeInit blocks the UI, afterInit fills the info text
 * and requests the code through RequestsManager.getUserCode, and each of the three callbacks ends
 * with showUI, so the block is lifted whether the request succeeds, fails or reports an invalid
 * token. The find-store link opens FindStoreActivity and logs a MixPanel event.
 */
package com.galtarel.shamir.ui.fragments.myCode;

import android.view.View;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.services.analytics.MixPanelManager;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.GetUserCodeResponse;
import com.galtarel.shamir.ui.activities.FindStoreActivity;
import com.galtarel.shamir.ui.fragments.BaseFragment;
import com.galtarel.shamir.utils.GeneralMethods;

public class MyCodeAfterReportFragment extends BaseFragment {

    private TextView mTvCode;
    private TextView mTvInfo;
    private TextView mTvFindStore;

    @Override
    protected int setLayout() {
        return R.layout.fragment_my_code_after_report;
    }

    @Override
    protected void beforeInit() {
        // Blocking starts before the views exist, so the screen stays unusable until a request
        // callback calls showUI.
        blockUI();
    }

    @Override
    protected void init(View v) {
        mTvFindStore = (TextView) v.findViewById(R.id.tvFindStore);
        mTvCode = (TextView) v.findViewById(R.id.tvCode);
        mTvInfo = (TextView) v.findViewById(R.id.tvInfo);
    }

    @Override
    protected void afterInit() {
        GeneralMethods.addAppNameToString(
                getActivity(),
                mTvInfo,
                R.string.my_code_after_report_text);
        getCodeFromWs();
        mTvFindStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "from my code" is the source label handed to FindStoreActivity's intent factory.
                startActivity(FindStoreActivity.getIntent(getActivity(),"from my code"));
                MixPanelManager.getInstance().sendEvent("Analyze it screen", "Find a store");
            }
        });
    }

    private void getCodeFromWs() {
        RequestsManager.getInstance().getUserCode(
                new OnRequestManagerResponseListener<GetUserCodeResponse>() {
                    @Override
                    public void onRequestSucceed(GetUserCodeResponse result) {
                        // A null response and a null code are both treated as errors; an empty
                        // code string is shown as-is.
                        if (result != null && result.getUserCode() != null) {
                            mTvCode.setText(result.getUserCode());
                        } else {
                            showErrorDialog();
                        }
                        // Called after either branch so the UI is unblocked even when the error
                        // dialog is shown.
                        showUI();
                    }

                    @Override
                    public void onRequestFailed(String reason) {
                        showErrorDialog();
                        showUI();
                    }

                    @Override
                    public void onInvalidToken() {
                        // An invalid token is handled the same way as a failed request here.
                        showErrorDialog();
                        showUI();
                    }
                }
        );
    }
}
