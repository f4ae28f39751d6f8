// Part of the app server replacement (see AppServer): one account it holds.
package server.app;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One account held by the app server replacement (AppServer): what sign-up gave, what the app
 * stored since, and the user's code. Fields are plain so runs and tests can read them.
 */
public class AppUser
{
	public final String id;
	public final String email;
	public final String password;
	public final String signupType;
	/** Registration time in epoch seconds. */
	public final long regDate;
	public final String userCode;

	public String name;
	public long birthDate;
	public String gender;
	public boolean updateMe;
	/** Set once the questionnaire's answers arrive. */
	public boolean onBoarded;
	public Integer homeScreenPercentage;
	public Integer officeScreenPercentage;
	public JsonObject deviceDetails;
	public String lorvivelUserId;
	public String lorvivelAccessToken;
	public String lorvivelPhoneNumber;
	/** Epoch ms of the last isLive call, 0 before any. */
	public long lastLive;
	/** setMessage bodies by messageType, oldest first. */
	public final Map<String, List<JsonObject>> messages = new LinkedHashMap<>();

	AppUser(String id, String email, String password, String signupType, String name, long birthDate, String userCode)
	{
		this.id = id;
		this.email = email;
		this.password = password;
		this.signupType = signupType;
		this.name = name;
		this.birthDate = birthDate;
		this.userCode = userCode;
		this.regDate = System.currentTimeMillis() / 1000;
	}

	public List<JsonObject> messages(String type)
	{
		List<JsonObject> list = messages.get(type);
		return list == null ? new ArrayList<JsonObject>() : list;
	}

	/** The app's PersonalInfo shape. */
	public JsonObject personalInfo()
	{
		JsonObject info = new JsonObject();
		info.addProperty("name", name);
		info.addProperty("birthDate", birthDate);
		info.addProperty("gender", gender);
		info.addProperty("regDate", regDate);
		info.addProperty("updateMe", updateMe);
		info.addProperty("hasLorvivelToken", lorvivelAccessToken != null);
		return info;
	}
}
