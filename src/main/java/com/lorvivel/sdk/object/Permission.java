package com.lorvivel.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A permission an application asks for, with the events it covers. Two permissions are equal when
 * their names are, so lists of them can be compared with containsAll.
 */
public class Permission implements Parcelable {

    private String mName;
    private String mDisplayName;
    private String mReason;
    private DisplayTextVariations mDisplayTextVariations;

    /**
     * Set locally by PermissionActiveResolver; not part of the JSON form.
     */
    public boolean mIsActive;
    public ArrayList<EventDefinition> mAssociatedEvents;

    private Permission() {
    }

    /**
     * Returns null when json is null. Missing string keys become "", and a missing
     * "associatedEvents" array gives an empty list.
     */
    public static Permission fromJson(JSONObject json) {
        Permission permission = null;
        if (json != null) {
            permission = new Permission();
            permission.mName = json.optString("name");
            permission.mDisplayName = json.optString("displayName");
            permission.mReason = json.optString("reason");
            permission.mDisplayTextVariations = DisplayTextVariations.fromJson(json.optJSONObject("displayTextVariations"));
            permission.mAssociatedEvents = new ArrayList<EventDefinition>();
            JSONArray events = json.optJSONArray("associatedEvents");
            if (events != null) {
                for (int i = 0; i < events.length(); i++) {
                    EventDefinition event = EventDefinition.fromJson(events.optJSONObject(i));
                    if (event != null) {
                        permission.mAssociatedEvents.add(event);
                    }
                }
            }
        }
        return permission;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", mName);
            json.put("displayName", mDisplayName);
            json.put("reason", mReason);
            if (mDisplayTextVariations != null) {
                json.put("displayTextVariations", mDisplayTextVariations.toJson());
            }
            JSONArray events = new JSONArray();
            if (mAssociatedEvents != null) {
                for (EventDefinition event : mAssociatedEvents) {
                    events.put(event.toJson());
                }
            }
            json.put("associatedEvents", events);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getName() {
        return mName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getReason() {
        return mReason;
    }

    public DisplayTextVariations getDisplayTextVariations() {
        return mDisplayTextVariations;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Permission)) {
            return false;
        }
        return TextUtils.equals(mName, ((Permission) o).mName);
    }

    @Override
    public int hashCode() {
        return mName == null ? 0 : mName.hashCode();
    }

    /**
     * The permission crosses a parcel as its JSON text followed by the active flag.
     */
    protected Permission(Parcel in) {
        Permission permission = null;
        try {
            permission = fromJson(new JSONObject(in.readString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (permission != null) {
            mName = permission.mName;
            mDisplayName = permission.mDisplayName;
            mReason = permission.mReason;
            mDisplayTextVariations = permission.mDisplayTextVariations;
            mAssociatedEvents = permission.mAssociatedEvents;
        }
        mIsActive = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson().toString());
        dest.writeByte((byte) (mIsActive ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Permission> CREATOR = new Creator<Permission>() {
        @Override
        public Permission createFromParcel(Parcel in) {
            return new Permission(in);
        }

        @Override
        public Permission[] newArray(int size) {
            return new Permission[size];
        }
    };
}
