/*
 * Single entry of a section: a name, a kind and a value.
 */
package com.lorvivel.android.object;

public class SectionItem {
    public String name;
    public String kind;
    public String value;
}
