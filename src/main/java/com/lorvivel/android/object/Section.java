/*
 * Titled group with a subtitle and a list of items, used by Album, Catalog and Trigger.
 */
package com.lorvivel.android.object;

import java.util.ArrayList;

public class Section {
    public String title;
    public String subtitle;
    public ArrayList<SectionItem> items;
}
