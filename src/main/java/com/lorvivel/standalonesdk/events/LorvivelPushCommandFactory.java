package com.lorvivel.standalonesdk.events;

import android.content.Context;
import android.text.TextUtils;

import com.lorvivel.android.authentication.AuthenticateManager;
import com.lorvivel.android.utils.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for command detection of push from GCM.
 *
 */
public class LorvivelPushCommandFactory {

	/**
	 * Lazy singleton without synchronization, so concurrent first calls may each create an
	 * instance.
	 */
	private static LorvivelPushCommandFactory sInstance;

	/**
	 * Get the Singleton instance.
	 */
	public static LorvivelPushCommandFactory getInstance() {
		if (sInstance == null) {
			sInstance = new LorvivelPushCommandFactory();
		}
		return sInstance;
	}

	/**
	 * command detection of push from GCM
	 * 
	 * @param data
	 *            the GCM push
	 * @return true if it is lorvivel event push
	 */
	@Deprecated
	public boolean isLorvivelEvent(Map<String, String> data) {
		if ((data != null) && (!data.isEmpty())) {
			return "lorvivel_event".equalsIgnoreCase(data.get("pushType"));
		}
		return false;
	}

	/**
	 * Returns true for either event or auth pushes; the callback is optional and is only used for
	 * events.
	 */
	public boolean isLorvivelPush(Context context, Map<String, String> data,
			LorvivelEventCallBack callBack) {
		Context applicationContext = context.getApplicationContext();
		boolean lorvivelPush = false;
		if ((data != null) && (!data.isEmpty())) {
			String pushType = data.get("pushType");
			// check if is lorvivel event
			if ("lorvivel_event".equalsIgnoreCase(pushType)) {
				lorvivelPush = true;
				if (callBack != null) {
					// The event may be null when pushData is empty or malformed, and the
					// callback still receives it.
					callBack.lorvivelEventDetected(getInstance().getEvent(data));
				}
			} else if ("lorvivel_tk".equals(pushType)) {
				Logger.log(context, Logger.Level.DEBUG, Logger.Category.AUTHENTICATION,
						Logger.Type.LORVIVEL, "LorvivelPushCommandFactory", "isLorvivelPush()",
						"Authentication Push");
				lorvivelPush = true;
				// Uses the application context so the auth manager does not hold the caller's
				// context.
				AuthenticateManager.getInstance().parseAuthPush(
						applicationContext, data.get("pushData"));
			}
		}
		return lorvivelPush;
	}

	/**
	 * the parser push from GCM for LorvivelEvent object
	 * 
	 * @param data
	 *            the GCM push
	 * @return the LorvivelEvent object
	 */
	public LorvivelEvent getEvent(Map<String, String> data) {
		LorvivelEvent event = null;
		if ((data != null) && (!data.isEmpty())) {
			String pushData = data.get("pushData");
			if (!TextUtils.isEmpty(pushData)) {
				JSONObject jsonObject = null;
				try {
					// Malformed JSON gives no event.
					jsonObject = new JSONObject(pushData);
					event = new LorvivelEvent(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return event;
	}

}
