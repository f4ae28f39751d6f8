package com.lorvivel.command;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.lorvivel.android.database.DeviceTable;
import com.lorvivel.android.object.Node2;
import com.lorvivel.resources.device.Device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Loads the known devices as nodes, keeps those whose name contains the search text and sorts
 * them. The result goes to the loader's DeviceCallback unless the task was cancelled.
 */
public class NodeSortTask extends AsyncTask<SearchParams, Void, ArrayList<Node2>> {

    private static final Comparator<Node2> BY_NAME = new Comparator<Node2>() {
        @Override
        public int compare(Node2 a, Node2 b) {
            String nameA = a.getName() == null ? "" : a.getName();
            String nameB = b.getName() == null ? "" : b.getName();
            return nameA.compareToIgnoreCase(nameB);
        }
    };

    private SearchParams params;

    @Override
    protected ArrayList<Node2> doInBackground(SearchParams... params) {
        this.params = params[0];
        try {
            String query = TextUtils.isEmpty(this.params.query) ? "" : this.params.query.toLowerCase();
            ArrayList<Node2> nodes = new ArrayList<Node2>();
            for (Device device : DeviceTable.getInstance().getAllDevices(this.params.activity.getApplicationContext())) {
                Node2 node = device.toNode();
                if (query.isEmpty() || (node.getName() != null && node.getName().toLowerCase().contains(query))) {
                    nodes.add(node);
                }
            }
            Collections.sort(nodes, this.params.sortOrder != null ? this.params.sortOrder : BY_NAME);
            return nodes;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<Node2> nodes) {
        if (isCancelled() || !(params.callback instanceof DeviceCallback)) {
            return;
        }
        DeviceCallback callback = (DeviceCallback) params.callback;
        if (nodes == null) {
            callback.onFetchFailed(new ArrayList<Object>());
        } else {
            callback.onDevicesLoaded(nodes);
        }
    }
}
