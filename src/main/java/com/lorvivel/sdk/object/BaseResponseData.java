/*
 * Derives a status code from an Integer, a JSONObject or any object whose toString parses as JSON,
 * using 9001 when the JSON has no status_code key.
 */
package com.lorvivel.sdk.object;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponseData {
	public static final int DEFAULT_STATUS_CODE = 9001;

	protected int status_code;

	public int getStatusCode() {
		return status_code;
	}

	public BaseResponseData(Object object) {
		try {
			// A null object, unparseable text or a non-integer status_code leaves status_code at
			// 0.
			if (object != null) {
				if (object instanceof Integer) {
					status_code = (Integer) object;
				} else {
					final JSONObject json = (object instanceof JSONObject) ? (JSONObject) object : new JSONObject(object.toString());
					status_code = json.has("status_code") ? json.getInt("status_code") : DEFAULT_STATUS_CODE;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
