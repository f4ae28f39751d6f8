package com.lorvivel.command;

import android.os.AsyncTask;

import com.lorvivel.android.database.NodeTable;
import com.lorvivel.android.object.Label;
import com.lorvivel.android.object.Node2;
import com.lorvivel.android.utils.NodeLabelHelper;

import java.util.ArrayList;

/**
 * Picks an existing node: the picker's label (if any) is attached to it on the server and in the
 * local copy, and the picker is told the node was toggled on.
 */
public class NodeUpdateTask extends AsyncTask<NodeSelectParams, Void, Node2> {
    private NodeSelectParams params;

    @Override
    protected Node2 doInBackground(NodeSelectParams... params) {
        this.params = params[0];
        Node2 node = this.params.node;
        if (node != null && this.params.location != null) {
            if (!NodeLabelHelper.attachLabel(this.params.activity, node, this.params.location)) {
                return null;
            }
            if (node.labels == null) {
                node.labels = new ArrayList<Label>();
            }
            node.labels.add(this.params.location);
            NodeTable.getInstance(this.params.activity).updateNode(this.params.activity, node);
        }
        return node;
    }

    @Override
    protected void onPostExecute(Node2 node) {
        if (!isCancelled() && params.callback != null) {
            if (node != null) {
                params.callback.onNodeToggled(node, true);
            } else {
                params.callback.onNodeSelected(null);
            }
        }
    }
}
