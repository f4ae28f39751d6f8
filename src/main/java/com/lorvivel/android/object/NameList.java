/*
 * Detected-event subtype carrying a list of names, which getNames returns as the stored list
 * itself.
 */
package com.lorvivel.android.object;

import com.lorvivel.command.DetectedEvent;

import java.util.ArrayList;

public class NameList extends DetectedEvent {
    private ArrayList<String> names;

    public ArrayList<String> getNames() {
        return names;
    }
}
