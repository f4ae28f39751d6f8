/*
 * Holds one app subscription record, built from JSON, from a Parcel or with empty defaults, and
 * written back out as a Parcel or as JSON. Each string field starts as an empty string. The status
 * code comes from BaseResponseData, which reads it from the JSON passed to super.
 */
package com.lorvivel.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSubscription extends BaseResponseData implements Parcelable {

	public String identifier = "";
	public String eventName = "";
	public String appId = "";
	public String usageDescription = "";
	public String lorvivelId = "";

	/**
	 * super(null) leaves status_code at 0.
	 */
	public AppSubscription() {
		super(null);
	}

	public AppSubscription(Parcel source) {
		super(null);
		readFromParcel(source);
	}

	public AppSubscription(JSONObject json) {
		super(json);

		// optString yields an empty string for a missing key, so absent fields stay empty rather
		// than null.
		if (json != null) {
			appId = json.optString("appId");
			eventName = json.optString("eventName");
			identifier = json.optString("identifier");
			usageDescription = json.optString("usageDescription");
			lorvivelId = json.optString("lorvivelId");
		}
	}

	/**
	 * appId comes from the argument, so any appId key in the JSON is ignored.
	 */
	public AppSubscription(String appId, JSONObject json) {
		super(json);

		this.appId = appId;

		if (json != null) {
			eventName = json.optString("eventName");
			identifier = json.optString("identifier");
			usageDescription = json.optString("usageDescription");
			lorvivelId = json.optString("lorvivelId");
		}
	}

	public static final Parcelable.Creator<AppSubscription> CREATOR = new Parcelable.Creator<AppSubscription>() {

		@Override
		public AppSubscription[] newArray(int size) {
			return new AppSubscription[size];
		}

		@Override
		public AppSubscription createFromParcel(Parcel source) {
			return new AppSubscription(source);
		}
	};

	/**
	 * Must read in the same order writeToParcel writes.
	 */
	private void readFromParcel(Parcel source) {
		identifier = source.readString();
		eventName = source.readString();
		appId = source.readString();
		usageDescription = source.readString();
		lorvivelId = source.readString();
		// status_code is read last, matching writeToParcel, so a parcel round trip keeps the
		// status code.
		status_code = source.readInt();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(identifier);
		dest.writeString(eventName);
		dest.writeString(appId);
		dest.writeString(usageDescription);
		dest.writeString(lorvivelId);
		dest.writeInt(status_code);
	}

	/**
	 * toJson omits status_code, so a record rebuilt from this JSON through the JSONObject
	 * constructor gets DEFAULT_STATUS_CODE, 9001, instead of the original code.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("appId", appId);
			json.put("eventName", eventName);
			json.put("identifier", identifier);
			json.put("usageDescription", usageDescription);
			json.put("lorvivelId", lorvivelId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
