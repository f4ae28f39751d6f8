package com.lorvivel.command;

import java.net.URI;

/**
 * The SDK server's addresses. The server root comes from the system property
 * "lorvivel.server.url" (for example a server on this machine), read once when the class loads;
 * the base URLs are that root ending in '/', and are empty when the property is not set.
 * "lorvivel.google.api.key" gives the Google API key and "lorvivel.staging" the staging flag.
 */
public class ApiConfig {

    public static final String SERVER_URL_PROPERTY = "lorvivel.server.url";

    private static final String serverUrl = withSlash(System.getProperty(SERVER_URL_PROPERTY, ""));

    public static final String apiBaseUrl = serverUrl;
    public static final String baseUrl = serverUrl;
    public static final String inputApiBaseUrl = serverUrl;
    public static final String loggingBaseUrl = serverUrl;
    /** The server's host name; redirects to it end the device authentication. */
    public static final String apiHost = hostOf(serverUrl);
    /** The Google API key, sent as "key=" to the Google Maps and Places services. */
    public static final String sessionToken = System.getProperty("lorvivel.google.api.key", "");
    public static final boolean useStaging = Boolean.getBoolean("lorvivel.staging");
    /**
     * Aliases of apiBaseUrl, inputApiBaseUrl and sessionToken.
     */
    public static final String PRIMARY_ENDPOINT = apiBaseUrl;
    public static final String SECONDARY_ENDPOINT = inputApiBaseUrl;
    public static final String GOOGLE_API_KEY = sessionToken;
    /** Base of the applications' public metadata, api/applications/<id>/public. */
    public static final String metadataEndpoint = apiBaseUrl;
    /**
     * The upper-case words, such as LATITUDE and WIDTHxHEIGHT, are literal text in these strings.
     * %7C is the encoded '|' between marker options.
     */
    private static final String STATIC_MAP_BASE_URL = "https://maps.googleapis.com/maps/api/staticmap"
            + "?center=LATITUDE,LONGITUDE"
            + "&size=WIDTHxHEIGHT&zoom=17"
            + "&key=" + GOOGLE_API_KEY;
    public static final String STATIC_MAP_MARKERS_URL = STATIC_MAP_BASE_URL
            + "&markers=color:red%7Ccolor:red%7Clabel:%7CLATITUDE,LONGITUDE&";

    public static final String ROUTE_MAP_URL = STATIC_MAP_BASE_URL
            + "&maptype=roadmap&markers=color:blue%7Clabel:A%7CSTART_LAT,START_LON&markers=color:green%7Clabel:B%7CEND_LAT,END_LON";

    public static final String PLACE_PHOTO_URL = "https://maps.googleapis.com/maps/api/place/photo"
            + "?maxwidth=REQUEST_WIDTH&photoreference=PHOTO_REFERENCE&sensor=true&key=" + GOOGLE_API_KEY;

    private static String withSlash(String url) {
        return url.isEmpty() || url.endsWith("/") ? url : url + "/";
    }

    private static String hostOf(String url) {
        try {
            String host = new URI(url).getHost();
            return host != null ? host : "";
        } catch (Exception e) {
            return "";
        }
    }
}
