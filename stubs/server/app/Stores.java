// Part of the app server replacement (see AppServer): the store finder.
package server.app;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The app server replacement's store finder (registered in AppServer as /endUsers/getStores): the
 * stores of the data file stubs/server/app/stores.json (read from the working directory, or from
 * the file the system property "shamir.server.stores" names), answered nearest first from the
 * request's latitude and longitude, in the app's GetStoresResponse shape {storeList:[...]}.
 */
final class Stores
{
	static final String FILE_PROPERTY = "shamir.server.stores";
	private static final double EARTH_RADIUS_KM = 6371.0;
	private static JsonArray sStores;

	private Stores()
	{
	}

	/** {authToken, latitude, longitude, brandId} */
	static Object getStores(JsonObject request) throws AppServer.ApiError
	{
		AppServer.userOf(request);
		final double latitude = request.get("latitude").getAsDouble();
		final double longitude = request.get("longitude").getAsDouble();
		List<JsonObject> stores = new ArrayList<>();
		for (JsonElement store : stores())
		{
			stores.add(store.getAsJsonObject().deepCopy());
		}
		stores.sort(Comparator.comparingDouble((JsonObject store) -> distanceKm(store, latitude, longitude)));
		JsonArray list = new JsonArray();
		for (JsonObject store : stores)
		{
			list.add(store);
		}
		JsonObject answer = new JsonObject();
		answer.add("storeList", list);
		return answer;
	}

	private static JsonArray stores()
	{
		if (sStores == null)
		{
			try (Reader in = Files.newBufferedReader(Paths.get(System.getProperty(FILE_PROPERTY, "stubs/server/app/stores.json")),
					StandardCharsets.UTF_8))
			{
				sStores = new JsonParser().parse(in).getAsJsonObject().getAsJsonArray("stores");
			}
			catch (IOException e)
			{
				throw new IllegalStateException("stores data file could not be read", e);
			}
		}
		return sStores;
	}

	/** Great-circle (haversine) distance from the point to the store's address. */
	static double distanceKm(JsonObject store, double latitude, double longitude)
	{
		JsonObject address = store.getAsJsonObject("storeAddress");
		double dLat = Math.toRadians(address.get("latitude").getAsDouble() - latitude);
		double dLng = Math.toRadians(address.get("longitude").getAsDouble() - longitude);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(latitude))
				* Math.cos(Math.toRadians(address.get("latitude").getAsDouble())) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
	}
}
