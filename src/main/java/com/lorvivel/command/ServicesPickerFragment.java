package com.lorvivel.command;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorvivel.android.database.AuthorizedAppStore;
import com.lorvivel.android.database.CapabilityCache;
import com.lorvivel.android.database.DeviceTable;
import com.lorvivel.android.database.NodeTable;
import com.lorvivel.android.object.LocationFix;
import com.lorvivel.android.object.Node2;
import com.lorvivel.android.utils.AnalyticsTracker;
import com.lorvivel.android.utils.LocationHelper;
import com.lorvivel.networkproxy.data.response.AuthorizedAppData;
import com.lorvivel.resources.device.Capability;
import com.lorvivel.resources.device.Device;
import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Device picker. Picking a row creates a node through CreateNodeTask. When EXTRA_DEVICE_NAME is
 * given, that device is added directly and the list is never loaded.
 */
public class ServicesPickerFragment extends LoaderPickerFragment implements DeviceCallback {
    protected ArrayList<Node2> devices = new ArrayList<Node2>();
    private NodeSortTask fetchTask;
    private CreateNodeTask addDeviceTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mode is -1 when the fragment has no arguments.
        mode = getArguments() != null ? getArguments().getInt("com.lorvivel.android.EXTRA_MODE") : -1;

        String rawSearchQuery = "";
        dataLoader = new SearchParams(getActivity(), this, rawSearchQuery, mode, null);

        // This runs before the scan. With a name set, it adds the stored device at once or
        // finishes the activity if the name is unknown.
        loadDeviceByName();

        // Only when no specific device name was requested
        if (TextUtils.isEmpty(getArguments().getString("com.lorvivel.android.EXTRA_DEVICE_NAME"))) {
            WifiBleScanner.getInstance().start(getActivity());
        }

        if (!TextUtils.isEmpty(getAppId())) {
            AnalyticsTracker.getInstance().reportEventWithDetails(getActivity(), "SA SDK Missing Data Flow",
                    "Suggested Devices", "Dev Presented Device Picker");
        }
    }

    @Override
    protected void createAdapter() {
        adapter = new NodeAdapter(getActivity(), R.layout.lorvivel_sdk_picker_list_item, devices);
    }

    @Override
    public String getTitle() {
        return getString(R.string.lorvivel_sdk_picker_service_title);
    }

    @Override
    public void updatePrivacyText(String appId) {
        showCapabilities(appId);
    }

    @Override
    public void showCapabilities(String clientId) {
        if (!TextUtils.isEmpty(clientId)) {
            AuthorizedAppData authorizedApp = AuthorizedAppStore.getInstance().findByAppId(
                getActivity(), clientId);

            String appName = authorizedApp != null ? authorizedApp.getAppName() : "";
            ArrayList<String> symbolicNames = getArguments().getStringArrayList(
                    "com.lorvivel.android.EXTRA_CAPABILITIES");
            if (symbolicNames != null) {
                symbolicNames = CapabilityCache.getInstance().getDisplayNames(
                        getContext(), symbolicNames);
            }
            // This is true whenever the EXTRA_CAPABILITIES argument is present, even if the list
            // is empty.
            boolean hasTransport = (symbolicNames != null);

            // add any capabilities requested
            String prefix = String.format(getString(hasTransport
                ? R.string.lorvivel_sdk_privacy_text_device_capabilities1
                : R.string.lorvivel_sdk_privacy_text_device), appName);
            // When there are no capabilities this is "", so the bold span below covers nothing.
            String capabilityList = (hasTransport ? TextUtils.join(", ", symbolicNames) : "");
            String postfix = getString(R.string.lorvivel_sdk_privacy_text_device_capabilities2);
            privacyText.setText(prefix + capabilityList + postfix, TextView.BufferType.SPANNABLE);
            Spannable str = (Spannable) privacyText.getText();
            // The bold span covers exactly the joined list. For example, a prefix of length 7 and
            // the list "a, b" (length 4) make characters 7 to 11 bold.
            str.setSpan(new StyleSpan(Typeface.BOLD), prefix.length(),
                prefix.length() + capabilityList.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public void loadData(String query) {
        // With a device name requested, nothing is fetched. The device was already added in
        // onCreate.
        if (TextUtils.isEmpty(getArguments().getString("com.lorvivel.android.EXTRA_DEVICE_NAME"))) {
            super.loadData(query);
            // Only a RUNNING task is cancelled. A PENDING or FINISHED one is simply replaced.
            if (fetchTask != null && fetchTask.getStatus() == AsyncTask.Status.RUNNING) fetchTask.cancel(true);
            try {
                fetchTask = new NodeSortTask();
                fetchTask.execute((SearchParams) dataLoader);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This blocks further taps while the device is added. The auth dialog's onDismissed, or a
        // failed add, enables the list again.
        Node2 device = (Node2) listView.getItemAtPosition(position);
        if (device != null) {
            listView.setEnabled(false);
            // This stops the list fetch and any earlier add before a new add starts.
            cancelTasks();
            PlaceItem place = LocationHelper.getInstance().loadCurrentPlace(getActivity());
            // A location is attached only to wifi-connected devices, and only when a current place
            // is known.
            if (device.isConnectedWifi() && place != null) {
                device.location = LocationFix.fromLocation(place.toLocation());
            }
            addDevice(device);
            AnalyticsTracker.getInstance().reportEventWithDetails(getActivity(),
                "Node Cards", "Tap on Submit button", "Complete a New Service Node");
        }
    }

    private void addDevice(Node2 device) {
        // The dialog is dismissed in onDevicePicked.
        progressDialog = ProgressDialog.show(getContext(), "Adding device", "Please wait...");

        addDeviceTask = new CreateNodeTask();
        PickerParams params = new PickerParams(getActivity(), this, device, null);
        addDeviceTask.execute(params);
    }

    protected void cancelTasks() {
        if (fetchTask != null) fetchTask.cancel(true);
        if (addDeviceTask != null) addDeviceTask.cancel(true);
    }

    @Override
    public void onDevicesLoaded(ArrayList<Node2> data) {
        loadingIndicator.setVisibility(View.GONE);
        devices.clear();

        // A null or empty result leaves devices empty, without the leading null entry.
        if (data == null || data.isEmpty()) {
            // do nothing

        } else {
            // A null entry sits at index 0 ahead of the devices. onItemClick ignores taps that
            // resolve to null.
            devices.add(null);
            // This filters data in place, so the emptiness check below sees the filtered list.
            filterDevices(data);


            // If every device was filtered out, the picker closes instead of showing an empty
            // list. The adapter is not notified on this path.
            if (data.isEmpty()) {
                getActivity().onBackPressed();
                return;
            } else {
                devices.addAll(data);
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onNodesLoaded(ArrayList<Node2> nodes) {
        onDevicesLoaded(nodes);
    }

    /**
     * This picker lists devices only, which arrive through onDevicesLoaded.
     */
    @Override
    public void onItemsChanged(ArrayList<Object> resultArray) {
        loadingIndicator.setVisibility(View.GONE);
    }

    @Override
    public void onFetchFailed(ArrayList<Object> result) {
        loadingIndicator.setVisibility(View.GONE);
    }

    @Override
    public void onDevicePicked(Node2 device, boolean result) {
        try {
            // A failed dismissal is logged and ignored so the result is still handled.
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The fragment may already be detached when the task finishes. In that case nothing more
        // happens.
        if (getActivity() != null) {
            if (!TextUtils.isEmpty(getAppId())) {
                AnalyticsTracker.getInstance().reportEventWithDetails(getActivity(), "SA SDK Missing Data Flow",
                    "Suggested Devices", "User picked a device from picker");
            }

            // A device that needs no authentication is done once added; for one that does, the
            // dialog's callbacks set done: true after authenticating or denying, false after a
            // dismissal.
            done = result && !device.needAuth;
            if (!result) {
                listView.setEnabled(true);
            }
            if (result && device.needAuth) {
                Intent intent = new Intent("com.lorvivel.android.ACTION_NODE_AUTHENTICATION_REQUIRED");
                intent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_ID", device.getLorvivelId());
                intent.putExtra("com.lorvivel.android.EXTRA_DEVICE_NAME", device.getName());
                DeviceAuthenticationFragment.show(getActivity(), new DeviceAuthenticationFragment.Callback2() {
                    @Override
                    public void onAuthenticated() {
                        done = true;
                        getActivity().onBackPressed();
                    }

                    @Override
                    public void onDenied() {
                        done = true;
                    }

                    @Override
                    public void onDismissed() {
                        // After a dismissal the list accepts taps again. A picker opened for a
                        // named device closes instead.
                        listView.setEnabled(true);
                        done = false;

                        if (!TextUtils.isEmpty(getArguments().getString("com.lorvivel.android.EXTRA_DEVICE_NAME"))) {
                            getActivity().onBackPressed();
                        }
                    }
                }, intent.getExtras(), device);
            }

            // This check is separate from needAuth, so a wifi-connected device closes the picker
            // even after the auth dialog is shown.
            if (result && device.isConnectedWifi()) {
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public void onDeviceFound(Device device) {
    }

    /**
     * Looks up EXTRA_DEVICE_NAME in DeviceTable. An unknown name logs an error and finishes the
     * hosting activity. A known name is added right away.
     */
    protected void loadDeviceByName() {
        String deviceName = getArguments().getString("com.lorvivel.android.EXTRA_DEVICE_NAME");
        if (!TextUtils.isEmpty(deviceName)) {
            Device device = DeviceTable.getInstance().getDeviceByName(getContext(), deviceName);
            if (device == null) {
                Log.e("Lorvivel", "Device " + deviceName + " can't be found - "
                        + "please check that you've provided the proper device name.");
                getActivity().finish();
            } else {
                addDevice(device.toNode());
            }
        }
    }

    /**
     * This changes data in place. Without EXTRA_CAPABILITIES nothing is removed. A node with no
     * capabilities is always removed.
     */
    protected void filterDevices(ArrayList<Node2> data) {
        // Keep only devices with a requested capability that are not already stored as device nodes
        ArrayList<String> symbolicNames = getArguments().getStringArrayList("com.lorvivel.android.EXTRA_CAPABILITIES");
        if (symbolicNames != null) {
            // Matching is a substring test on this joined, lowercased text. For example, the
            // filter "sleep, steps" also matches a capability named "step".
            String filter = TextUtils.join(", ", symbolicNames).toLowerCase();
            ArrayList<Node2> deviceNodes = NodeTable.getInstance(getContext()).getNodesByType(getContext(), "device");
            Iterator<Node2> ite = data.iterator();
            while (ite.hasNext()) {
                Node2 node = ite.next();
                boolean remove = true;
                ArrayList<Capability> capabilities = node.capabilities;
                if (capabilities.isEmpty()) {
                    ite.remove();
                } else {
                    for (int i = 0; i < capabilities.size(); i++) {
                        if (filter.contains(capabilities.get(i).getName().toLowerCase())) {
                            remove = false;
                            break;
                        }
                    }

                    if (remove) {
                        ite.remove();
                    } else {
                        // Stored device nodes are matched by exact, case-sensitive name.
                        for (int i = 0; i < deviceNodes.size(); i++) {
                            if (node.getName().equals(deviceNodes.get(i).getName())) {
                                ite.remove();
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
}
