/*
 * Named place tag with an address and coordinates; the constructor sets the text fields, while
 * latitude and longitude start at 0 until assigned.
 */
package com.lorvivel.android.object;

public class GeoTag {
    /**
     * The constructor overwrites these "" defaults, so a null argument still leaves null.
     */
    public String title = "";
    public String description = "";
    public String address;
    public double latitude, longitude;

    public GeoTag(String title, String description, String address) {
        this.title = title;
        this.description = description;
        this.address = address;
    }
}
