/*
 * Picker reports here when a node is selected or toggled on or off, node lists load or are
 * removed, or items change.
 */
package com.lorvivel.command;

import com.lorvivel.android.object.Node2;

import java.util.ArrayList;

public interface PickerCallback {
    void onNodeSelected(Node2 node);
    void onNodeToggled(Node2 node, boolean isAdded);
    void onNodesLoaded(ArrayList<Node2> nodes);
    void onNodesRemoved(ArrayList<Node2> nodes);
    void onItemsChanged(ArrayList<Object> resultArray);
}
