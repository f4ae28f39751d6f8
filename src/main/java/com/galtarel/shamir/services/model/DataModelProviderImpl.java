/*
 * A single in-memory holder for the user's exposure and activity bars, the tracking time and
 * personal info. fetchUserData loads a UserInfo over the network, stores it through setData and
 * only then calls the listener, so the listener reads fresh state from the provider. getDataByType
 * and getBarDataArrayList then read the stored lists.
 */
package com.galtarel.shamir.services.model;

import android.support.annotation.Nullable;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.services.model.objects.BarData;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.PersonalInfo;
import com.galtarel.shamir.services.network.responses.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class DataModelProviderImpl implements DataModelProvider {

    /**
     * Created lazily by getInstance and reused for every later call.
     */
    private static DataModelProviderImpl mDataModelProviderImpl;
    private List<BarData> mExposures = new ArrayList<>();
    private List<BarData> mActivities = new ArrayList<>();
    private float mTimeOfTracking = 0;
    private PersonalInfo mPersonalInfo;

    public PersonalInfo getPersonalInfo() {
        return mPersonalInfo;
    }

    public static DataModelProviderImpl getInstance() {
        if (mDataModelProviderImpl == null) {
            mDataModelProviderImpl = new DataModelProviderImpl();
        }
        return mDataModelProviderImpl;
    }

    /**
     * Builds a new list each call, with activities first and then exposures. For example, 2
     * activities and 3 exposures give 5 items, where indices 0 and 1 are the activities. The bars
     * themselves are shared, not copied.
     */
    public ArrayList<BarData> getBarDataArrayList() {
        ArrayList<BarData> fullData = new ArrayList<>();
        fullData.addAll(mActivities);
        fullData.addAll(mExposures);
        return fullData;
    }

    private DataModelProviderImpl() {

    }

    /**
     * Resets only the two lists; the tracking time and personal info keep their last values.
     */
    public void clearData() {
        mExposures = new ArrayList<>();
        mActivities = new ArrayList<>();
    }

    /**
     * Stores the references UserInfo returns and replaces all four fields together.
     */
    public void setData(UserInfo data) {
        mExposures = data.getExposure();
        mActivities = data.getActivities();
        mTimeOfTracking = data.getTimeOfTracking();
        mPersonalInfo = data.getPersonalInfo();
    }

    public float getTimeOfTracking() {
        return mTimeOfTracking;
    }

    @Override
    @Nullable
    public List<BarData> getDataByType(int type) {
        // Type 0 returns the stored exposure list and type 1 the activity list, so edits to the
        // result change the provider's state. Any other type returns a fresh empty list.
        switch (type) {
            case 0:
                return mExposures;

            case 1:
                return mActivities;

            default:
                return new ArrayList<>();
        }

    }

    @Override
    public List<BarData> removeEmptyData(List<BarData> list) {
        List<BarData> verifiedData = new ArrayList<>();
        // Keeps only bars with a percentage above zero and leaves the input list untouched. For
        // example, percentages [0, 25, -1, 40] give the bars with 25 and 40. A null list throws
        // NullPointerException.
        for (BarData bar : list) {
            if (bar.getPercentage() > 0) {
                verifiedData.add(bar);
            }
        }
        return verifiedData;
    }

    public void fetchUserData(final DataModelProviderImpl.OnDataRetrievedListener onDataRetrievedListener) {
        // When offline, the listener gets onFailed synchronously with the no-internet text, and no
        // request is sent.
        if (ShamirApplication.isNetworkAvailable()) {
            RequestsManager.getInstance().getUserInfo(new OnRequestManagerResponseListener<UserInfo>() {
                @Override
                public void onRequestSucceed(UserInfo userInfo) {
                    // Data is stored before the listener is called, so code in onDataRetried sees
                    // the new values.
                    setData(userInfo);
                    onDataRetrievedListener.onDataRetried(userInfo);
                }

                @Override
                public void onRequestFailed(String errorMessage) {
                    onDataRetrievedListener.onFailed(errorMessage);
                }

                @Override
                public void onInvalidToken() {
                    onDataRetrievedListener.onInvalidToken();
                }
            });
        } else {
            onDataRetrievedListener.onFailed(ShamirApplication.getContext().getString(R.string.no_internet));
        }
    }

    public void setPersonalInfo(PersonalInfo personalInfo) {
        this.mPersonalInfo = personalInfo;
    }


    public interface OnDataRetrievedListener {
        void onDataRetried(UserInfo userInfo);

        void onFailed(String error);

        void onInvalidToken();
    }
}
