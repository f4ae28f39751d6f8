/*
 * Carries authentication data that has no token or permissions across Android Parcel boundaries,
 * writing and reading back only the mLorvivelUserId string through CREATOR.
 */
package com.lorvivel.resources.authentication;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvivel.android.authentication.BaseAuthenticateData;

public class AnonymousAuthenticateData extends BaseAuthenticateData implements Parcelable {

    public static final Creator<AnonymousAuthenticateData> CREATOR = new
            Creator<AnonymousAuthenticateData>() {
                @Override
                public AnonymousAuthenticateData createFromParcel(Parcel in) {
                    return new AnonymousAuthenticateData(in);
                }

                @Override
                public AnonymousAuthenticateData[] newArray(int size) {
                    return new AnonymousAuthenticateData[size];
                }
            };

    public AnonymousAuthenticateData(String lorvivelAppId) {
        super(lorvivelAppId);
    }

    /**
     * Restores only mLorvivelUserId, the single value writeToParcel writes. The base class gets
     * its implicit no-argument constructor, so any other base state keeps whatever that
     * constructor sets.
     */
    protected AnonymousAuthenticateData(Parcel in) {
        this.mLorvivelUserId = in.readString();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLorvivelUserId);
    }

}
