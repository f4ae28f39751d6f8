/*
 * Converts a first-person and second-person text pair to and from JSON, filling a missing key with
 * an empty string on read.
 */
package com.lorvivel.sdk.object;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the first-person and second-person variations of a display text.
 */
public class DisplayTextVariations {

	public String firstPerson;
	public String secondPerson;

	public DisplayTextVariations(String firstPerson, String secondPerson) {

		this.firstPerson = firstPerson;
		this.secondPerson = secondPerson;

	}

	public static DisplayTextVariations fromJson(JSONObject json) {

		// Stays null when json is null or a getString call throws, so callers must handle a null
		// result.
		DisplayTextVariations displayText = null;

		if (json != null) {
			try {

				final String firstPerson = json.has("firstPerson") ? json.getString("firstPerson") : "";
				final String secondPerson = json.has("secondPerson") ? json.getString("secondPerson") : "";

				displayText = new DisplayTextVariations(firstPerson, secondPerson);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return displayText;
	}

	public JSONObject toJson() {

		JSONObject json = new JSONObject();

		try {
			// Putting a null field removes the key, so fromJson on the result reads it back as an
			// empty string.
			json.put("firstPerson", firstPerson);
			json.put("secondPerson", secondPerson);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}
}
