package com.lorvivel.command;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lorvivel.android.database.NodeTable;
import com.lorvivel.android.object.Node2;
import com.lorvivel.standalonesdk.R;

/**
 * Creates the picked device's node on the server, caches it, and reports to the picker's
 * DeviceCallback: the created node and true, or the picked node and false on failure.
 */
public class CreateNodeTask extends AsyncTask<PickerParams, Void, Node2> {
    private PickerParams params;

    @Override
    protected Node2 doInBackground(PickerParams... params) {
        this.params = params[0];
        Node2 result = CoreManager.getInstance().createNode(this.params.activity, this.params.node, null);
        if (result != null) {
            NodeTable.getInstance(this.params.activity).saveNodeIfAbsent(result, this.params.activity);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Node2 node) {
        if (isCancelled()) {
            return;
        }
        if (node != null) {
            Intent intent = new Intent("com.lorvivel.android.ACTION_NODES_UPDATE");
            intent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_ID", node.lorvivelId);
            params.activity.sendBroadcast(intent);
        } else {
            Toast.makeText(params.activity, params.activity.getString(R.string.lorvivel_sdk_error_when_creating_node),
                    Toast.LENGTH_LONG).show();
        }
        if (params.callback instanceof DeviceCallback) {
            ((DeviceCallback) params.callback).onDevicePicked(node != null ? node : params.node, node != null);
        }
    }
}
