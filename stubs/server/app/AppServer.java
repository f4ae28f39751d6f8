// Replaces the app's own backend with a server on loopback, state in memory (see the class comment).
package server.app;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the app's own backend, the server RequestsManager posts to (its host can't be
 * reached from here). An HTTP server on loopback, on a port chosen at start, answering the app's
 * POST endpoints in the app's BaseResponse envelope {errorObject, result, appConfiguration}, with
 * all state in memory.
 *
 * Start: AppServer.ensureStarted() starts it once and sets the system property "shamir.server.url",
 * which RequestsManager reads when it builds its client.
 *
 * Add an endpoint: write its handler (an AppServer.Endpoint: the request's JSON in, the result out,
 * or throw AppServer.error(code, message)) in its own class in this package, and register it with
 * one line in ENDPOINTS below. AppServer.userOf(request) gives the user of a live authToken.
 */
public final class AppServer
{
	public static final String URL_PROPERTY = "shamir.server.url";

	// error codes the app handles (HttpCallback)
	public static final int INVALID_CREDENTIALS = 706;
	public static final int INVALID_TOKEN = 708;
	public static final int EMAIL_EXISTS = 732;

	static final long TOKEN_LIFETIME_MS = 24 * 60 * 60 * 1000L;

	/** Handles one endpoint: the request body in, the result (any Gson-serializable object) out. */
	public interface Endpoint
	{
		Object answer(JsonObject request) throws ApiError;
	}

	/** An answer with errorObject set. */
	public static class ApiError extends Exception
	{
		final int code;

		ApiError(int code, String message)
		{
			super(message);
			this.code = code;
		}
	}

	private static final Map<String, Endpoint> ENDPOINTS = new LinkedHashMap<>();
	static
	{
		ENDPOINTS.put("/endUsers/userSignup", Accounts::signUp);
		ENDPOINTS.put("/endUsers/userLogin", Accounts::login);
		ENDPOINTS.put("/endUsers/refreshUserToken", Accounts::refreshToken);
		ENDPOINTS.put("/endUsers/logout", Accounts::logout);
		ENDPOINTS.put("/endUsers/isLive", Accounts::isLive);
		ENDPOINTS.put("/endUsers/setBlueLightData", Accounts::setBlueLightData);
		ENDPOINTS.put("/endUsers/getUserDetails", Accounts::getUserDetails);
		ENDPOINTS.put("/endUsers/updateUserDetails", Accounts::updateUserDetails);
		ENDPOINTS.put("/endUsers/updateDeviceDetails", Accounts::updateDeviceDetails);
		ENDPOINTS.put("/endUsers/SetLorvivelUserDetails", Accounts::setLorvivelUserDetails);
		ENDPOINTS.put("/endUsers/setMessage", Accounts::setMessage);
		ENDPOINTS.put("/endUsers/getUserCode", Accounts::getUserCode);
		ENDPOINTS.put("/endUsers/getStores", Stores::getStores);
		ENDPOINTS.put("/endUsers/v2/getTrackingInformation", Tracking::getTrackingInformation);
	}

	private static final Gson GSON = new Gson();
	private static final Object LOCK = new Object();
	private static HttpServer sServer;
	private static String sUrl;

	// state, guarded by LOCK
	private static final Map<String, AppUser> USERS_BY_EMAIL = new LinkedHashMap<>();
	private static final Map<String, Session> SESSIONS = new LinkedHashMap<>();
	private static final List<String[]> RECEIVED = new ArrayList<>(); // {path, body}
	private static int sUploadMinutes = 30;
	private static int sConfigVersion = 1;

	static class Session
	{
		final AppUser user;
		final String refreshToken;
		long expiresAt;

		Session(AppUser user, String refreshToken)
		{
			this.user = user;
			this.refreshToken = refreshToken;
			this.expiresAt = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
		}
	}

	private AppServer()
	{
	}

	/** Starts the server once (loopback, port chosen now) and points the app at it; returns its URL. */
	public static String ensureStarted()
	{
		server.sdk.SdkServer.ensureStarted(); // the app carries the SDK: its server starts with the app's
		synchronized (LOCK)
		{
			if (sServer == null)
			{
				try
				{
					sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
				}
				catch (IOException e)
				{
					throw new IllegalStateException("app server replacement could not start", e);
				}
				sServer.createContext("/", AppServer::handle);
				sServer.start();
				sUrl = "http://" + sServer.getAddress().getHostString() + ":" + sServer.getAddress().getPort() + "/";
			}
			System.setProperty(URL_PROPERTY, sUrl);
			return sUrl;
		}
	}

	private static void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		Endpoint endpoint = ENDPOINTS.get(path);
		byte[] answer;
		int status = 200;
		try
		{
			if (endpoint == null || !"POST".equals(exchange.getRequestMethod()))
			{
				status = 404;
				answer = ("no endpoint " + exchange.getRequestMethod() + " " + path).getBytes(StandardCharsets.UTF_8);
			}
			else
			{
				JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
				JsonObject request = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
				JsonObject envelope = new JsonObject();
				synchronized (LOCK)
				{
					RECEIVED.add(new String[]{path, request.toString()});
					try
					{
						Object result = endpoint.answer(request);
						envelope.add("result", result == null ? null : GSON.toJsonTree(result));
						JsonObject config = new JsonObject();
						config.addProperty("timeToTheNextUploadInMinute", sUploadMinutes);
						config.addProperty("version", sConfigVersion);
						envelope.add("appConfiguration", config);
					}
					catch (ApiError e)
					{
						JsonObject error = new JsonObject();
						error.addProperty("errorCode", e.code);
						error.addProperty("errorMessage", e.getMessage());
						envelope.add("errorObject", error);
					}
				}
				answer = envelope.toString().getBytes(StandardCharsets.UTF_8);
			}
		}
		catch (RuntimeException e)
		{
			status = 500;
			answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, answer.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(answer);
		}
	}

	public static ApiError error(int code, String message)
	{
		return new ApiError(code, message);
	}

	/** The user of the request's live "authToken"; 708 when the token is unknown, ended or expired. */
	public static AppUser userOf(JsonObject request) throws ApiError
	{
		Session session = SESSIONS.get(string(request, "authToken"));
		if (session == null || session.expiresAt <= System.currentTimeMillis())
		{
			throw error(INVALID_TOKEN, "invalid auth token");
		}
		return session.user;
	}

	public static String string(JsonObject object, String name)
	{
		JsonElement e = object == null ? null : object.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	// ---- used by Accounts

	static AppUser findUser(String email)
	{
		return email == null ? null : USERS_BY_EMAIL.get(email.trim().toLowerCase());
	}

	static void addUser(AppUser user)
	{
		USERS_BY_EMAIL.put(user.email.trim().toLowerCase(), user);
	}

	/** A new auth token for the user, with the refresh token given (a new one when null), answered as the app's TokenResponse. */
	static JsonObject newSession(AppUser user, String refreshToken)
	{
		Session session = new Session(user, refreshToken != null ? refreshToken : UUID.randomUUID().toString());
		String authToken = UUID.randomUUID().toString();
		SESSIONS.put(authToken, session);
		JsonObject token = new JsonObject();
		token.addProperty("authToken", authToken);
		token.addProperty("userId", user.id);
		token.addProperty("refreshToken", session.refreshToken);
		token.addProperty("onBoarded", user.onBoarded);
		return token;
	}

	/** The user whose sessions hold the refresh token; null when none does. */
	static AppUser userOfRefreshToken(String refreshToken)
	{
		for (Session session : SESSIONS.values())
		{
			if (session.refreshToken.equals(refreshToken))
			{
				return session.user;
			}
		}
		return null;
	}

	/** Ends the auth token's session and every session refreshed from it: all that share its refresh token. */
	static void endSession(String authToken)
	{
		Session ended = SESSIONS.get(authToken);
		SESSIONS.values().removeIf(session -> session.refreshToken.equals(ended.refreshToken));
	}

	// ---- plain accessors for runs and tests

	public static AppUser user(String email)
	{
		synchronized (LOCK)
		{
			return findUser(email);
		}
	}

	public static Collection<AppUser> users()
	{
		synchronized (LOCK)
		{
			return new ArrayList<>(USERS_BY_EMAIL.values());
		}
	}

	/** An EMAIL account made as sign-up makes it, for a run or a test to log in with. */
	public static AppUser createAccount(String email, String password, String name)
	{
		JsonObject details = new JsonObject();
		details.addProperty("email", email);
		details.addProperty("password", password);
		details.addProperty("name", name);
		JsonObject request = new JsonObject();
		request.add("registrationDetails", details);
		request.addProperty("signupType", "EMAIL");
		synchronized (LOCK)
		{
			try
			{
				Accounts.signUp(request);
			}
			catch (ApiError e)
			{
				throw new IllegalStateException(e.getMessage());
			}
			return findUser(email);
		}
	}

	/** True while the auth token is held and not expired. */
	public static boolean isLive(String authToken)
	{
		synchronized (LOCK)
		{
			Session session = SESSIONS.get(authToken);
			return session != null && session.expiresAt > System.currentTimeMillis();
		}
	}

	/** Makes the auth token expire now (its refresh token stays valid). */
	public static void expireToken(String authToken)
	{
		synchronized (LOCK)
		{
			Session session = SESSIONS.get(authToken);
			if (session != null)
			{
				session.expiresAt = System.currentTimeMillis();
			}
		}
	}

	/** Ends every session of the user, auth and refresh tokens alike (as a revocation on the server would). */
	public static void endSessions(AppUser user)
	{
		synchronized (LOCK)
		{
			SESSIONS.values().removeIf(session -> session.user == user);
		}
	}

	/** The bodies received at a path, oldest first. */
	public static List<JsonObject> received(String path)
	{
		List<JsonObject> bodies = new ArrayList<>();
		synchronized (LOCK)
		{
			for (String[] r : RECEIVED)
			{
				if (r[0].equals(path))
				{
					bodies.add(JsonParser.parseString(r[1]).getAsJsonObject());
				}
			}
		}
		return bodies;
	}

	/** The appConfiguration every answer carries: upload interval in minutes, and its version. */
	public static void setAppConfiguration(int timeToTheNextUploadInMinute, int version)
	{
		synchronized (LOCK)
		{
			sUploadMinutes = timeToTheNextUploadInMinute;
			sConfigVersion = version;
		}
	}
}
