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
