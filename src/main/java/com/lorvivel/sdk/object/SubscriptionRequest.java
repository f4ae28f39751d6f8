package com.lorvivel.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represent a single lorvivel's subscription request.
 * <br/>
 * Create it using the {@link Builder}.
 */
public class SubscriptionRequest implements Parcelable {

    /**
     * Marker written as the first string of every parcel. A parcel that starts with anything else
     * is read as the older layout, where the first string is the event name.
     */
    private static final String USES_VERSIONING = "VERSIONING";

    private final String mAccessToken;
    private String mIdentifier;
    private final String mAction;
    private final String mEventName;
    private final String mUsageDescription;
    private final String mMethod;
    private final String mWebhookId;
    private String mAppUid;

    /**
     * Copies every field from the builder. A null or empty identifier falls back to the event
     * name: identifier null and event name "walking" gives identifier "walking".
     */
    private SubscriptionRequest(Builder builder) {
        this.mAccessToken = builder.mAccessToken;
        this.mIdentifier = builder.mIdentifier;
        this.mAction = builder.mAction;
        this.mEventName = builder.mEventName;
        this.mUsageDescription = builder.mUsageDescription;
        this.mMethod = builder.mMethod;
        this.mWebhookId = builder.mWebhookId;
        this.mAppUid = builder.mAppUid;

        //Generate the identifier
        if (TextUtils.isEmpty(mIdentifier))
            this.mIdentifier = mEventName;
    }

    /**
     * Get access token for this lorvivel event
     *
     * @return access token
     */
    public String getAccessToken() {
        return mAccessToken;
    }

    /**
     * Get subscription action
     *
     * @return action that need to occurs upon event
     */
    public String getAction() {
        return mAction;
    }

    /**
     * Get event name
     *
     * @return event name for that subscription
     */
    public String getEventName() {
        return mEventName;
    }

    /**
     * Get method for that subscription.
     *
     * @return method name
     */
    public String getMethod() {
        return mMethod;
    }

    public String getAppUid() {
        return mAppUid;
    }

    /**
     * Get identifier for this subscription
     *
     * @return identifier for this subscription
     */
    public String getIdentifier() {
        return mIdentifier;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // VERSIONING is written first so that the reader can tell this format from older
        // parcels. If it does not exist, we are reading an old parcel.
        out.writeString(USES_VERSIONING);
        // The parcel constructor reads fields in exactly this order, so any change here must be
        // mirrored there.
        out.writeString(mEventName);
        out.writeString(mAccessToken);
        out.writeString(mAction);
        out.writeString(mIdentifier);
        out.writeString(mWebhookId);
        // Only these last three fields carry a presence byte. The five strings above are written
        // without one.
        write(out, mUsageDescription);
        write(out, mMethod);
        write(out, mAppUid);
    }

    /**
     * Writes a presence byte, 1 for present and 0 for null, followed by the string only when it is
     * present. readString(Parcel) reverses this.
     */
    private void write(Parcel out, String parcelableStr) {
        out.writeByte((byte) (parcelableStr == null ? 0 : 1));
        if (parcelableStr != null)
            out.writeString(parcelableStr);
    }

    private String readString(Parcel in) {
        return in.readByte() == 1 ? in.readString() : null;
    }

    /**
     * Use {@link android.os.Parcel} in order to read the SubscriptionRequest Object.
     *
     * @param in a {@link android.os.Parcel} object
     */
    public SubscriptionRequest(Parcel in) {

        // The fallback from the other constructor is not applied here, so the identifier is taken
        // exactly as it was written.
        String firstString = in.readString();
        boolean usesVersion = USES_VERSIONING.equals(firstString);
        // In the older layout there is no marker, so the first string already is the event name.
        mEventName = usesVersion ? in.readString() : firstString;
        mAccessToken = in.readString();
        mAction = in.readString();
        mIdentifier = in.readString();
        mWebhookId = in.readString();
        // Older parcels carry no usage description or method, so both stay null.
        if (usesVersion) {
            mUsageDescription = readString(in);
            mMethod = readString(in);
        } else {
            mUsageDescription = null;
            mMethod = null;
        }
        // The older layout wrote the app uid as a plain string with no presence byte.
        mAppUid = usesVersion ? readString(in) : in.readString();
    }

    /**
     * using {@link Builder} you can create an instance of this class.
     */
    public static class Builder {


        private String mAccessToken;
        private String mIdentifier;
        private String mAction;
        private String mEventName;
        private String mUsageDescription;
        private String mMethod;
        private String mWebhookId;
        private String mAppUid;

        /**
         * @param identifier          identifier <i>(null for a default identifier)</i>
         * @param eventName           event name
         * @param action              action to perform when the event occurs
         * @param event_usage_reason  reason for this subscription
         * @param event_method        method to perform when the event occurs
         * @param webhook_id          webhook id event
         * @param appUid              application unique id
         */
        public Builder(String identifier, String eventName, String action, String event_usage_reason, String event_method, String webhook_id, String appUid) {
            this.mIdentifier = identifier;
            this.mEventName = eventName;
            this.mAction = action;
            this.mUsageDescription = event_usage_reason;
            this.mMethod = event_method;
            this.mWebhookId = webhook_id;
            this.mAppUid = appUid;
        }

        /**
         * Build a new instance of {@link SubscriptionRequest}
         *
         * @return a new instance of {@link SubscriptionRequest}
         */
        public SubscriptionRequest build() {
            return new SubscriptionRequest(this);
        }
    }

    /**
     * Convert a subscription request to json
     *
     * @return converted object
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("event_name", mEventName);
            // The method key is fixed to "all" and mMethod is not sent. The access token and
            // action are not sent either.
            json.put("method", "all");
            json.put("identifier", mIdentifier);
            // webhook_id is left out when it is null or empty. usage_description is left out only
            // when it is null, so an empty string is still sent.
            if (!TextUtils.isEmpty(mWebhookId)) {
                json.put("webhook_id", mWebhookId);
            }
            if (mUsageDescription != null) {
                json.put("usage_description", mUsageDescription);
            }
        } catch (JSONException e) {
            // On a JSONException the error is logged and the partly filled object is still
            // returned.
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
        return json;
    }

    public static final Creator<SubscriptionRequest> CREATOR = new Creator<SubscriptionRequest>() {
        @Override
        public SubscriptionRequest createFromParcel(Parcel in) {
            return new SubscriptionRequest(in);
        }

        @Override
        public SubscriptionRequest[] newArray(int size) {
            return new SubscriptionRequest[size];
        }
    };
}
