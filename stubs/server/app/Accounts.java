// Part of the app server replacement (see AppServer): the account endpoints.
package server.app;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import static server.app.AppServer.error;
import static server.app.AppServer.string;
import static server.app.AppServer.userOf;

/**
 * The app server replacement's account endpoints (registered in AppServer): sign-up by type, login,
 * tokens, and what the app stores about its user. Each runs under AppServer's lock.
 */
final class Accounts
{
	private static final int GENERAL_ERROR = 700;
	private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	private Accounts()
	{
	}

	/** {deviceDetails, registrationDetails{password,email,name,userDateOfBirth,brandId}, signupType} */
	static Object signUp(JsonObject request) throws AppServer.ApiError
	{
		JsonObject details = request.getAsJsonObject("registrationDetails");
		String type = string(request, "signupType");
		String email = string(details, "email");
		String password = string(details, "password");
		if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()
				|| !Arrays.asList("EMAIL", "FB", "GOOGLE").contains(type))
		{
			throw error(GENERAL_ERROR, "email, password and a sign-up type EMAIL, FB or GOOGLE are needed");
		}
		if (AppServer.findUser(email) != null)
		{
			throw error(AppServer.EMAIL_EXISTS, "email already exists");
		}
		AppUser user = new AppUser(UUID.randomUUID().toString(), email.trim(), password, type, string(details, "name"),
				details.has("userDateOfBirth") ? details.get("userDateOfBirth").getAsLong() : 0, newUserCode());
		user.deviceDetails = request.getAsJsonObject("deviceDetails");
		AppServer.addUser(user);
		return AppServer.newSession(user, null);
	}

	/** {deviceDetails, email, password} */
	static Object login(JsonObject request) throws AppServer.ApiError
	{
		AppUser user = AppServer.findUser(string(request, "email"));
		if (user == null || !user.password.equals(string(request, "password")))
		{
			throw error(AppServer.INVALID_CREDENTIALS, "invalid user credentials");
		}
		user.deviceDetails = request.getAsJsonObject("deviceDetails");
		return AppServer.newSession(user, null);
	}

	/** {refreshToken}: a new auth token; the refresh token stays valid until logout or the user's sessions end. */
	static Object refreshToken(JsonObject request) throws AppServer.ApiError
	{
		String refreshToken = string(request, "refreshToken");
		AppUser user = refreshToken == null ? null : AppServer.userOfRefreshToken(refreshToken);
		if (user == null)
		{
			throw error(AppServer.INVALID_TOKEN, "invalid refresh token");
		}
		return AppServer.newSession(user, refreshToken);
	}

	static Object logout(JsonObject request) throws AppServer.ApiError
	{
		userOf(request);
		AppServer.endSession(string(request, "authToken"));
		return new JsonObject();
	}

	static Object isLive(JsonObject request) throws AppServer.ApiError
	{
		userOf(request).lastLive = System.currentTimeMillis();
		return new JsonObject();
	}

	/** {authToken, homeScreenPercentage, officeScreenPercentage}: the questionnaire's answers. */
	static Object setBlueLightData(JsonObject request) throws AppServer.ApiError
	{
		AppUser user = userOf(request);
		user.homeScreenPercentage = request.get("homeScreenPercentage").getAsInt();
		user.officeScreenPercentage = request.get("officeScreenPercentage").getAsInt();
		user.onBoarded = true;
		return new JsonObject();
	}

	static Object getUserDetails(JsonObject request) throws AppServer.ApiError
	{
		JsonObject details = new JsonObject();
		details.add("personalInfo", userOf(request).personalInfo());
		return details;
	}

	/** {authToken, personalInfo{name, birthDate, gender, updateMe}} */
	static Object updateUserDetails(JsonObject request) throws AppServer.ApiError
	{
		AppUser user = userOf(request);
		JsonObject info = request.getAsJsonObject("personalInfo");
		user.name = string(info, "name");
		user.birthDate = info.get("birthDate").getAsLong();
		user.gender = string(info, "gender");
		user.updateMe = info.get("updateMe").getAsBoolean();
		return null;
	}

	static Object updateDeviceDetails(JsonObject request) throws AppServer.ApiError
	{
		userOf(request).deviceDetails = request.getAsJsonObject("deviceDetails");
		return null;
	}

	/** {authToken, lorvivelUserId, lorvivelAccessToken, phoneNumber}; answers the user's code. */
	static Object setLorvivelUserDetails(JsonObject request) throws AppServer.ApiError
	{
		AppUser user = userOf(request);
		user.lorvivelUserId = string(request, "lorvivelUserId");
		user.lorvivelAccessToken = string(request, "lorvivelAccessToken");
		user.lorvivelPhoneNumber = string(request, "phoneNumber");
		return getUserCode(request);
	}

	/** Keeps the message (without its token) under its messageType. */
	static Object setMessage(JsonObject request) throws AppServer.ApiError
	{
		AppUser user = userOf(request);
		JsonObject message = request.deepCopy();
		message.remove("authToken");
		String type = string(request, "messageType");
		if (!user.messages.containsKey(type))
		{
			user.messages.put(type, new ArrayList<JsonObject>());
		}
		user.messages.get(type).add(message);
		return new JsonObject();
	}

	static Object getUserCode(JsonObject request) throws AppServer.ApiError
	{
		JsonObject code = new JsonObject();
		code.addProperty("userCode", userOf(request).userCode);
		return code;
	}

	private static String newUserCode()
	{
		while (true)
		{
			StringBuilder code = new StringBuilder();
			for (int i = 0; i < 6; i++)
			{
				code.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
			}
			boolean taken = false;
			for (AppUser user : AppServer.users())
			{
				taken |= user.userCode.equals(code.toString());
			}
			if (!taken)
			{
				return code.toString();
			}
		}
	}
}
