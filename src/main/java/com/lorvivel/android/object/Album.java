/*
 * Plain data holder for an album: a title, a description and its sections.
 */
package com.lorvivel.android.object;

import java.util.ArrayList;

public class Album {
    public String title;
    public String description;
    public ArrayList<Section> sections;
}
