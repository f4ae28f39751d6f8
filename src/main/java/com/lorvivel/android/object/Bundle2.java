package com.lorvivel.android.object;

import java.util.ArrayList;

/**
 * Bundle of tags, a name, a description and its sections.
 */
public class Bundle2 {
    public ArrayList<String> tags;
    public String name;
    public String description;
    public ArrayList<Section> sections;
}
