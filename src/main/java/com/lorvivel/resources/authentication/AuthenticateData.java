/*
 * Holds an access token, the base user id and a list of permission JSON strings, and moves them
 * through Android Parcels by writing and reading the three values in one fixed order. getEvents
 * parses each permission string into a Permission and gathers every associated EventDefinition
 * into one flat list.
 */
package com.lorvivel.resources.authentication;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvivel.android.authentication.BaseAuthenticateData;
import com.lorvivel.sdk.object.EventDefinition;
import com.lorvivel.sdk.object.Permission;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateData extends BaseAuthenticateData implements Parcelable {
    private String mAccessToken;
    private ArrayList<String> mPermissions;

    public String getAccessToken() {
        return mAccessToken;
    }

    public AuthenticateData(String accessToken, String lorvivelUserId, ArrayList<String> permissions) {
        super(lorvivelUserId);
        this.mAccessToken = accessToken;
        this.mPermissions = permissions;
    }

    public static final Creator<AuthenticateData> CREATOR = new Creator<AuthenticateData>() {
        @Override
        public AuthenticateData createFromParcel(Parcel in) {
            return new AuthenticateData(in);
        }

        @Override
        public AuthenticateData[] newArray(int size) {
            return new AuthenticateData[size];
        }
    };

    /**
     * Reads the token, then the user id, then the permissions. This order must match
     * writeToParcel, or values land in the wrong fields.
     */
    protected AuthenticateData(Parcel in) {
        this.mAccessToken = in.readString();
        this.mLorvivelUserId = in.readString();
        this.mPermissions = in.createStringArrayList();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAccessToken);
        dest.writeString(mLorvivelUserId);
        dest.writeStringList(mPermissions);


    }

    /**
     * Walks mPermissions in order and keeps duplicates across permissions. An entry that raises
     * JSONException is skipped after its stack trace is printed, so the result holds events only
     * from the other entries and is empty if none parse. A null mPermissions throws
     * NullPointerException on size().
     */
    public ArrayList<EventDefinition> getEvents() {
        ArrayList<EventDefinition> result = new ArrayList<>();
        for (int i = 0; i < mPermissions.size(); i++) {
            JSONObject permission = null;
            try {
                permission = new JSONObject(mPermissions.get(i));
                ArrayList<EventDefinition> eventArray = Permission.fromJson(permission).mAssociatedEvents;
                if (eventArray != null && !eventArray.isEmpty()) {
                    for (EventDefinition event : eventArray) {
                        result.add(event);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
