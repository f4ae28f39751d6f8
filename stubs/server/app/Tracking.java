// Part of the app server replacement (see AppServer): the tracking information.
package server.app;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app server replacement's tracking information (registered in AppServer as
 * /endUsers/v2/getTrackingInformation). A run or a test gives a user's daily activity and exposure
 * amounts (setAmount) and, if it likes, when the user's tracking began (setTrackingStart; the
 * sign-up time otherwise). The answer, in the app's UserInfo shape, holds every bar with its
 * percentage and stage computed against its ranges, the days tracked and left, and personalInfo
 * with the report's push time (REPORT_DAYS after the start) for the app's countdown.
 */
public final class Tracking
{
	private static final int REPORT_DAYS = 15;
	private static final long DAY_MS = 24 * 60 * 60 * 1000L;

	/** A bar type: activity or exposure, its unit, the median amount and the four stage bounds. */
	private static final class Bar
	{
		final boolean activity;
		final String unit;
		final int median;
		final int[] ranges;

		Bar(boolean activity, String unit, int median, int... ranges)
		{
			this.activity = activity;
			this.unit = unit;
			this.median = median;
			this.ranges = ranges;
		}
	}

	private static final Map<String, Bar> BARS = new LinkedHashMap<>();
	static
	{
		BARS.put("WALKING", new Bar(true, "HOURS_DAY", 1, 1, 2, 3, 4));
		BARS.put("RUNNING", new Bar(true, "HOURS_DAY", 1, 1, 2, 3, 4));
		BARS.put("CYCLING", new Bar(true, "HOURS_DAY", 1, 1, 2, 3, 4));
		BARS.put("IN_VEHICLE", new Bar(true, "HOURS_DAY", 1, 1, 2, 3, 4));
		BARS.put("WORKPLACE", new Bar(true, "HOURS_DAY", 6, 2, 4, 6, 8));
		BARS.put("HOME", new Bar(true, "HOURS_DAY", 10, 4, 8, 12, 16));
		BARS.put("COMPUTER", new Bar(true, "HOURS_DAY", 5, 2, 4, 6, 8));
		BARS.put("OUTDOOR", new Bar(true, "HOURS_DAY", 2, 1, 2, 3, 4));
		BARS.put("INDOOR", new Bar(true, "HOURS_DAY", 6, 2, 4, 6, 8));
		BARS.put("BLUELIGHT", new Bar(false, "HOURS_DAY", 5, 2, 4, 6, 8));
		BARS.put("SUNGLARE", new Bar(false, "HOURS_DAY", 1, 1, 2, 3, 4));
		BARS.put("LIGHTCHANGE", new Bar(false, "TIMES_DAY", 20, 10, 20, 30, 40));
		BARS.put("UV", new Bar(false, "HOURS_DAY", 1, 1, 2, 3, 4));
		BARS.put("FOG", new Bar(false, "HOURS_DAY", 1, 1, 2, 3, 4));
	}

	// by e-mail, guarded by Tracking.class
	private static final Map<String, Map<String, Float>> AMOUNTS = new HashMap<>();
	private static final Map<String, Long> STARTS = new HashMap<>();

	private Tracking()
	{
	}

	/**
	 * The user's amount of one bar type per day: minutes for the hour units, a count for
	 * TIMES_DAY.
	 */
	public static synchronized void setAmount(String email, String type, float amount)
	{
		if (!BARS.containsKey(type))
		{
			throw new IllegalArgumentException("unknown bar type " + type);
		}
		String key = email.trim().toLowerCase();
		if (!AMOUNTS.containsKey(key))
		{
			AMOUNTS.put(key, new HashMap<String, Float>());
		}
		AMOUNTS.get(key).put(type, amount);
	}

	/** When the user's tracking began, in epoch ms. */
	public static synchronized void setTrackingStart(String email, long startMillis)
	{
		STARTS.put(email.trim().toLowerCase(), startMillis);
	}

	/** {authToken} */
	static Object getTrackingInformation(JsonObject request) throws AppServer.ApiError
	{
		AppUser user = AppServer.userOf(request);
		String key = user.email.trim().toLowerCase();
		Map<String, Float> amounts;
		long start;
		synchronized (Tracking.class)
		{
			amounts = AMOUNTS.containsKey(key) ? new HashMap<>(AMOUNTS.get(key)) : new HashMap<String, Float>();
			start = STARTS.containsKey(key) ? STARTS.get(key) : user.regDate * 1000;
		}
		JsonArray activities = new JsonArray();
		JsonArray exposures = new JsonArray();
		for (Map.Entry<String, Bar> entry : BARS.entrySet())
		{
			Float amount = amounts.get(entry.getKey());
			JsonObject bar = bar(entry.getKey(), entry.getValue(), amount == null ? 0 : amount);
			(entry.getValue().activity ? activities : exposures).add(bar);
		}
		long now = System.currentTimeMillis();
		int daysTracked = (int) Math.max(0, (now - start) / DAY_MS);
		JsonObject tracking = new JsonObject();
		tracking.addProperty("timeOfTracking", daysTracked);
		tracking.add("activities", activities);
		tracking.add("exposures", exposures);
		tracking.addProperty("remainingTimeForCollectionInDays", Math.max(0, REPORT_DAYS - daysTracked));

		JsonObject push = new JsonObject();
		long sendTime = start + REPORT_DAYS * DAY_MS;
		push.addProperty("pushType", "REPORT_READY");
		push.addProperty("sendTime", sendTime);
		push.addProperty("isSent", sendTime <= now);
		JsonArray pushes = new JsonArray();
		pushes.add(push);
		JsonObject personalInfo = user.personalInfo();
		personalInfo.add("pushNotificationInfo", pushes);

		JsonObject answer = new JsonObject();
		answer.add("personalInfo", personalInfo);
		answer.add("trackingInformation", tracking);
		return answer;
	}

	/**
	 * One BarData: stage 0 for no amount, else 1 plus the bounds the amount reaches (1 to 5);
	 * percentage of the top bound, at most 100.
	 */
	private static JsonObject bar(String type, Bar bar, float amount)
	{
		double value = "TIMES_DAY".equals(bar.unit) ? amount : amount / 60.0;
		int stage = 0;
		if (amount > 0)
		{
			stage = 1;
			for (int bound : bar.ranges)
			{
				stage += value >= bound ? 1 : 0;
			}
		}
		JsonObject json = new JsonObject();
		json.addProperty("type", type);
		json.addProperty("amount", amount);
		json.addProperty("percentage", (int) Math.min(100, Math.round(100 * value / bar.ranges[bar.ranges.length - 1])));
		json.addProperty("median", bar.median);
		json.addProperty("unitOfMeasure", bar.unit);
		json.addProperty("barStage", stage);
		JsonArray ranges = new JsonArray();
		for (int bound : bar.ranges)
		{
			ranges.add(bound);
		}
		json.add("barRanges", ranges);
		return json;
	}
}
