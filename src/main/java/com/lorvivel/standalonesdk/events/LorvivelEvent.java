package com.lorvivel.standalonesdk.events;

import android.text.TextUtils;

import com.lorvivel.android.utils.TimeUtils;

import org.json.JSONObject;

public class LorvivelEvent {

    private Metadata mMetadata;
    private String mIdentifier;
    private String mUserId;
    private String mState;
    private String mEventName;
    private long mEventTimestamp;
    private String mLorvivelId;

    /**
     * optString fills missing keys with empty strings, not null, but the "event" fields stay null
     * and the timestamp stays 0 when "event" is absent. A null jsonEvent throws
     * NullPointerException.
     */
    public LorvivelEvent(JSONObject jsonEvent) {
        mIdentifier = jsonEvent.optString("identifier");
        mUserId = jsonEvent.optString("userId");
        mState = jsonEvent.optString("state");
        final JSONObject event = jsonEvent.optJSONObject("event");
        if (event != null) {
            mEventName = event.optString("name");
            // A missing timestamp becomes 0, which formats as the Unix epoch in toString().
            mEventTimestamp = event.optLong("timestamp", 0);
            mLorvivelId = event.optString("lorvivelId");
            // Always creates Metadata when "event" exists, even with no "metadata" key; then its
            // from, to and by stay null.
            mMetadata = new Metadata(event.optJSONObject("metadata"));
        }
    }

    public Metadata getMetadata() {
        return mMetadata;
    }

    /**
     * identifier of the event
     *
     * @return the identifier of the Lorvivel Event
     */
    public String getIdentifier() {
        return mIdentifier;
    }

    public String getUserId() {
        return mUserId;
    }

    /**
     * State of the Lorvivel Event
     *
     * @return the state name of the event
     */
    public String getState() {
        return mState;
    }


    /**
     * Name of the Lorvivel Event
     *
     * @return the name of the event
     */
    public String getEventName() {
        return mEventName;
    }

    /**
     * Timestamp of the event detection in unix time
     *
     * @return the timestamp of the event detection in unix time
     */
    public long getEventTimestamp() {
        return mEventTimestamp;
    }

    public String getLorvivelId() {
        return mLorvivelId;
    }

    @Override
    public String toString() {
        // Timestamp is in seconds, so it is multiplied by 1000 for the millisecond formatter; for
        // example 1500000000 becomes 1500000000000. mMetadata is null when "event" was absent, and
        // then no metadata is printed.
        return ("Event : " + mEventName + ", Identifier : " + mIdentifier + (TextUtils.isEmpty(mState) ? "" : ", State : " + mState) + ", UserId : " + mUserId
                + ", Timestamp : " + mEventTimestamp + "(Date : " + TimeUtils.formatDateTime(mEventTimestamp * 1000) + ")" + (mMetadata == null ? "" : mMetadata.toString()));
    }

    public class Metadata {
        private PlaceMetadata from;
        private PlaceMetadata to;
        private String by;

        public Metadata(JSONObject jsonObject) {
            if (jsonObject != null) {
                from = new PlaceMetadata(jsonObject.optJSONObject("from"));
                to = new PlaceMetadata(jsonObject.optJSONObject("to"));
                by = jsonObject.optString("by");
            }
        }


        public PlaceMetadata getFrom() {
            return from;
        }

        public PlaceMetadata getTo() {
            return to;
        }

        public String getBy() {
            return by;
        }

        @Override
        public String toString() {
            // Reads through the outer event's mMetadata, not this instance. A null from or to, or a
            // PlaceMetadata whose toString() returns null, is left out.
            String metadata = (mMetadata.getFrom() == null || TextUtils.isEmpty(mMetadata.getFrom().toString())) ? "" : " From : " + mMetadata.getFrom().toString();
            metadata += (mMetadata.getTo() == null || TextUtils.isEmpty(mMetadata.getTo().toString())) ? "" : " To : " + mMetadata.getTo().toString();
            metadata += TextUtils.isEmpty(mMetadata.getBy()) ? "" : " By : " + mMetadata.getBy();
            return TextUtils.isEmpty(metadata) ? "" : " Metadata : " + metadata;
        }

        public class PlaceMetadata {

            private String nodeId;
            private String name;
            private double longitude;
            private double latitude;

            /**
             * optDouble returns NaN for a missing lat or lon, while an absent "location" leaves
             * both at 0.
             */
            public PlaceMetadata(JSONObject jsonObject) {
                if (jsonObject != null) {
                    nodeId = jsonObject.optString("nodeId");
                    name = jsonObject.optString("nodeName");
                    final JSONObject latLon = jsonObject.optJSONObject("location");
                    if (latLon != null) {
                        latitude = latLon.optDouble("lat");
                        longitude = latLon.optDouble("lon");
                    }
                }

            }

            public double getLatitude() {
                return latitude;
            }

            public double getLongitude() {
                return longitude;
            }

            public String getNodeId() {
                return nodeId;
            }

            public String getName() {
                return name;
            }

            @Override
            public String toString() {
                boolean isEmpty;
                isEmpty = TextUtils.isEmpty(name)
                        && TextUtils.isEmpty(nodeId)
                        && (latitude == 0)
                        && (longitude == 0);
                // Returns null, not an empty string, when every field is empty or zero; the
                // callers in Metadata.toString() call toString() on that result.
                return isEmpty ? null :
                        ((TextUtils.isEmpty(name) ? "" : "name :" + name))
                                + " nodeId:" + nodeId
                                + " latitude :" + latitude
                                + " longitude :" + longitude;
            }
        }
    }
}
