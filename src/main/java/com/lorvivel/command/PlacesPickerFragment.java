package com.lorvivel.command;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorvivel.android.object.GeoTag;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.networkproxy.data.response.AuthorizedAppData;
import com.lorvivel.sdk.object.Permission;
import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;

public class PlacesPickerFragment extends LoaderPickerFragment {

    private ArrayList<Object> items = new ArrayList<Object>();
    private LocationSearchTask loadTask;
    private NodeUpdateTask nodeTask;
    private AddPlaceTask addPlaceTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments mode is -1; with arguments but no mode key, Bundle.getInt gives 0.
        mode = getArguments() != null ? this.getArguments().getInt("com.lorvivel.android.EXTRA_MODE") : -1;
        // Created in onCreate so it exists before LoaderPickerFragment.onViewCreated calls
        // loadData.
        dataLoader = new DataLoader(getActivity(), this, "", mode);
    }

    @Override
    protected void createAdapter() {
        // items is the list passed to the adapter; the loader callbacks below change it and then
        // call notifyDataSetChanged.
        adapter = new SearchResultAdapter(getActivity(), R.layout.lorvivel_sdk_picker_list_item, items);
    }

    @Override
    public String getTitle() {
        return getString(R.string.lorvivel_sdk_picker_places_title);
    }

    @Override
    public void updatePrivacyText(String appId) {
        if (!TextUtils.isEmpty(appId)) {
            // The first permission whose name equals this argument supplies the explanation;
            // without a match, or without the argument, only prefix and label name are shown.
            String requiredPermission = getArguments().getString("com.lorvivel.android.EXTRA_EVENT_NAME", null);
            String permissionExplanation = "";


            AuthorizedAppData authorizedApp = com.lorvivel.android.database.AuthorizedAppStore.getInstance().findByAppId(getActivity(), appId);
            if (authorizedApp != null && authorizedApp.mPermissions != null && !TextUtils.isEmpty(requiredPermission)) {

                for (Permission permission : authorizedApp.mPermissions) {
                    if (requiredPermission.equals(permission.getName())) {
                        permissionExplanation = DeviceUtils.uncapitalize(permission.getReason());
                        break;
                    }
                }
            }

            String privacyPrefix = getString(R.string.lorvivel_sdk_privacy_text_place);
            // Lowercased display name of the preselected label, or the word location when none was
            // found.
            String nodeName = selectedItem != null ? selectedItem.getDisplayName().toLowerCase() : "location";
            String privacyString = privacyPrefix + nodeName;
            if (!TextUtils.isEmpty(permissionExplanation)) {
                // With app name Maps and reason show nearby shops, the text becomes prefix + home
                // so Maps can show nearby shops.
                privacyString += " so " + authorizedApp.getAppName() + " can " + permissionExplanation;
            }

            privacyText.setText(privacyString, TextView.BufferType.SPANNABLE);
            Spannable spans = (Spannable) privacyText.getText();
            // The bold span starts right after the prefix and covers only the label name; with a
            // 20-character prefix and location, characters 20 to 28 are bold.
            int offset = privacyPrefix.length();

            spans.setSpan(new StyleSpan(Typeface.BOLD), offset, offset + nodeName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }


    @Override
    public void loadData(String query) {
        // The base call shows the loading indicator and starts dataLoader before the search task
        // is created.
        super.loadData(query);

        // A search still running is cancelled before a new one starts, so results follow the
        // latest query.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        try {
            loadTask = new LocationSearchTask();
            // Any exception from starting the task is printed and the picker keeps its current
            // items.
            loadTask.execute(new DataLoader[]{dataLoader});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The list is disabled on the first tap so further taps cannot start more tasks.
        listView.setEnabled(false);
        Object item = listView.getItemAtPosition(position);
        if (item != null) {
            if (item instanceof com.lorvivel.android.object.Node2) {
                com.lorvivel.android.object.Node2 node = (com.lorvivel.android.object.Node2) item;
                // A positive createdAt marks a stored node, which is updated; otherwise the
                // suggested node becomes a new GeoTag named after it, with the current time in
                // milliseconds as a string and an empty third field.
                if (node.createdAt > 0) {
                    progressDialog = ProgressDialog.show(getActivity(), "Loading", "Please wait...");
                    nodeTask = new NodeUpdateTask();
                    nodeTask.execute(new NodeSelectParams[]{new NodeSelectParams(getActivity(), selectedItem, this, node)});
                } else {

                    com.lorvivel.android.object.Node2 recommendedNode = (com.lorvivel.android.object.Node2) item;
                    GeoTag geoTag = new GeoTag(recommendedNode.getName(), String.valueOf(System.currentTimeMillis()), "");
                    geoTag.longitude = recommendedNode.location.getLongitude();
                    geoTag.latitude = recommendedNode.location.getLatitude();

                    addPlace(geoTag);
                }
            } else if (item instanceof GeoTag) {
                addPlace(item);
            } else if (item instanceof PlaceItem) {
                // The dialog is shown before branching; the branch without a node dismisses it
                // because addPlace shows its own.
                progressDialog = ProgressDialog.show(getActivity(), "Loading", "Please wait...");
                PlaceItem placeItem = (PlaceItem) item;
                if (placeItem.node != null) {
                    nodeTask = new NodeUpdateTask();
                    nodeTask.execute(new NodeSelectParams[]{new NodeSelectParams(getActivity(), selectedItem, this, ((PlaceItem) item).node)});
                } else {
                    GeoTag geoTag = new GeoTag(placeItem.placeCity, String.valueOf(System.currentTimeMillis()), placeItem.placeAddress);
                    // Latitude and longitude are copied from the place item.
                    geoTag.longitude = placeItem.longitude;
                    geoTag.latitude = placeItem.latitude;
                    progressDialog.dismiss();
                    addPlace(geoTag);
                }
            } else return;
            com.lorvivel.android.utils.AnalyticsTracker.getInstance().trackEvent(getActivity(), "Node Cards", "Tap on Submit button",  "Complete a New Place Node");
        }
    }

    private void addPlace(final Object place) {
        // Replaces the progressDialog reference, cancels an add still running, and casts to
        // GeoTag, so callers must pass a GeoTag.
        progressDialog = ProgressDialog.show(getActivity(), "Adding to your places", "Please wait...");

        if (addPlaceTask != null && addPlaceTask.getStatus() == AsyncTask.Status.RUNNING) {
            addPlaceTask.cancel(true);
        }
        addPlaceTask = new AddPlaceTask();
        addPlaceTask.execute(new CreateNodeParams[]{new CreateNodeParams(getActivity(), selectedItem, this, (GeoTag) place)});
    }

    @Override
    public void onNodesLoaded(ArrayList<com.lorvivel.android.object.Node2> nodes) {
        // Loaded nodes are not added to the list here; only the indicator is hidden.
        loadingIndicator.setVisibility(View.GONE);
    }

    @Override
    public void onNodesRemoved(ArrayList<com.lorvivel.android.object.Node2> nodes) {
        loadingIndicator.setVisibility(View.GONE);
        // A null or empty list only hides the indicator; otherwise the nodes are appended after
        // the current items.
        if (nodes == null || nodes.isEmpty()) {
            return;
        }
        items.addAll(nodes);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemsChanged(ArrayList<Object> newItems) {
        loadingIndicator.setVisibility(View.GONE);
        items.clear();
        if (newItems != null && !newItems.isEmpty()) {
            // A null entry is placed before the results, so 3 results give 4 items; onItemClick
            // skips taps on it through its null check, and an empty result leaves the list empty.
            items.add(null);
            items.addAll(newItems);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onNodeToggled(com.lorvivel.android.object.Node2 node, boolean actionStatus) {
        // The suggested-node event is logged only when an app id was given; base handling runs in
        // every case.
        if (!TextUtils.isEmpty(this.getAppId())) {
            com.lorvivel.android.utils.AnalyticsTracker.getInstance().trackEvent(getActivity(), "SA SDK Missing Data Flow", "Suggested Nodes", "Label Added to Suggested Node");
        }
        super.onNodeToggled(node, actionStatus);
    }


}
