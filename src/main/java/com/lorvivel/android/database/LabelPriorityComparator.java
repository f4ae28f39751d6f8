/*
 * Orders Label objects by descending priority, for use as a raw Comparator.
 */
package com.lorvivel.android.database;

import com.lorvivel.android.object.Label;

import java.util.Comparator;

class LabelPriorityComparator implements Comparator {

    @Override
    public int compare(Object object1, Object object2) {
        return compareByPriority((Label) object1, (Label) object2);
    }


    /**
     * Example: priorities 5 and 2 give 2 - 5 = -3, so 5 sorts first.
     */
    public int compareByPriority(Label label1, Label label2) {
        // reverse order
        return label2.priority - label1.priority;
    }

}
