package com.lorvivel.android.object;

import java.util.ArrayList;

/**
 * Trigger of a device: tags, a name, a description and its sections.
 */
public class Trigger {
    public ArrayList<String> tags;
    public String name;
    public String description;
    public ArrayList<Section> sections;
}
