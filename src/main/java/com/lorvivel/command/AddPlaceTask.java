package com.lorvivel.command;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lorvivel.android.database.NodeTable;
import com.lorvivel.android.object.Label;
import com.lorvivel.android.object.Node2;
import com.lorvivel.android.utils.NodeLabelHelper;
import com.lorvivel.android.utils.PlaceUtils;
import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;

/**
 * Creates a node off the main thread and reports the outcome on it.
 */
public class AddPlaceTask extends AsyncTask<CreateNodeParams, Void, Node2> {
    private CreateNodeParams params;

    @Override
    protected Node2 doInBackground(CreateNodeParams... params) {
        return createNode(params);
    }

    @Override
    protected void onPostExecute(Node2 node) {
        onNodeCreated(node);
    }

    protected Node2 createNode(CreateNodeParams... params) {
        // Only the first params object is used; it is kept for onNodeCreated.
        this.params = params[0];

        Node2 result = null;
        Node2 node = PlaceUtils.resolvePlaceNode(this.params.activity, this.params.rule);
        if (node != null) {
            // The location label goes on the node before it is sent so it is created with it.
            if (this.params.location != null) {
                ArrayList<Label> labels = new ArrayList<Label>();
                labels.add(this.params.location);
                node.labels = labels;
            }
            result = CoreManager.getInstance().createNode(this.params.activity, node, null);
            if (result != null) {
                // The label is linked to the created node as well, and the result's label list is
                // replaced by just this location.
                if(this.params.location != null) {
                    NodeLabelHelper.attachLabel(this.params.activity, result, this.params.location);
                    ArrayList<Label> labels = new ArrayList<Label>();
                    labels.add(this.params.location);
                    result.labels = labels;
                }
                // The node is cached locally only if no copy is stored yet.
                NodeTable.getInstance(this.params.activity).saveNodeIfAbsent(result, this.params.activity);
            }
        }

        return result;
    }

    /**
     * Runs on the main thread and does nothing once the task is cancelled.
     */
    protected void onNodeCreated(Node2 node) {
        super.onPostExecute(node);

        if (!isCancelled()) {
            if (node != null) {
                Intent intent = new Intent(new Intent("com.lorvivel.android.ACTION_NODES_UPDATE"));
                intent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_ID", node.lorvivelId);
                this.params.activity.sendBroadcast(intent);
            } else {
                Toast.makeText(this.params.activity, this.params.activity.getString(R.string.lorvivel_sdk_error_when_creating_node),
                        Toast.LENGTH_LONG).show();
                if (this.params.callback != null) {
                    this.params.callback.onNodeSelected(node);
                }
            }
            // onNodeToggled is called on success and on failure alike, with node null when
            // creation failed.
            if(this.params.callback != null) {
                this.params.callback.onNodeToggled(node, true);
            }
        }
    }
}
