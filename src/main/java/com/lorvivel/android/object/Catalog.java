/*
 * Plain data holder for a catalog: a name, a description and its sections.
 */
package com.lorvivel.android.object;

import java.util.ArrayList;

public class Catalog {
    public String name;
    public String description;
    public ArrayList<Section> sections;
}
