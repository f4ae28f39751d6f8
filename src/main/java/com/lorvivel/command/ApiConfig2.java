package com.lorvivel.command;

public class ApiConfig2 {
    /**
     * These values are copied from ApiConfig when the class is initialized.
     */
    public static final String PRIMARY_ENDPOINT = ApiConfig.apiBaseUrl;
    public static final String SECONDARY_ENDPOINT = ApiConfig.inputApiBaseUrl;
    public static final String GOOGLE_API_KEY = ApiConfig.sessionToken;
    /** Base of the applications' public metadata, api/applications/<id>/public. */
    public static final String metadataEndpoint = ApiConfig.apiBaseUrl;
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
}
