package com.lorvivel.standalonesdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvivel.android.database.DeviceTable;
import com.lorvivel.android.object.Album;
import com.lorvivel.android.object.Catalog;
import com.lorvivel.android.object.Section;
import com.lorvivel.command.DeviceAuthenticationFragment;
import com.lorvivel.dashboard.activity.PickersActivity;
import com.lorvivel.resources.data.PickerCallback;
import com.lorvivel.resources.device.DevicesRequestCallback;
import com.lorvivel.resources.device.DevicesResponseData;
import com.lorvivel.resources.place.AddPlaceCallback;
import com.lorvivel.resources.place.PlaceNode;
import com.lorvivel.standalonesdk.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.sdk.Device;
import server.sdk.PublicData;

/** S8: known devices and capabilities, a device added through the pickers, a place added and found by its label. */
@RunWith(RobolectricTestRunner.class)
public class DevicesAndPlacesTest {

    private final List<Object> results = new CopyOnWriteArrayList<>();

    /** Leaves no signed-in SDK singletons to the tests that follow. */
    @After
    public void tearDown() throws Exception {
        Device.freshProcess();
        PublicData.get().find("capabilities", "name", "heartRate").remove("image");
    }

    // S8
    @Test
    public void devicesPickersAndPlaces() throws Exception {
        // A capability served with its image (image.image.url) stays the stored device's capability.
        PublicData.get().find("capabilities", "name", "heartRate")
                .put("image", new JSONObject().put("image", new JSONObject().put("url", "http://img.example/hr.png")));
        SignedIn session = new SignedIn();
        session.client.getKnownDevices(new DevicesRequestCallback() {
            public void onSuccess(DevicesResponseData data) { results.add(data); }
            public void onFailure(int errorCode) { results.add(errorCode); }
        });
        Device.until(() -> !results.isEmpty());
        assertEquals("Wristband", ((DevicesResponseData) results.remove(0)).getDevices().get(0).getName());
        Device.until(() -> session.client.getKnownCapabilities().size() == 3);
        assertFalse(session.client.hasDeviceWithCapability("heartRate"));

        assertTrue(session.client.addDevice("Wristband", new PickerCallback() {
            public void onResult(boolean result) { results.add(result); }
        }));
        Intent picker = shadowOf(session.app).getNextStartedActivity();
        assertEquals(PickersActivity.class.getName(), picker.getComponent().getClassName());
        ActivityController<PickersActivity> pickers = Robolectric.buildActivity(PickersActivity.class, picker).setup();
        Device.until(() -> !ShadowDialog.getLatestDialog().isShowing()); // "Adding device" done
        assertTrue(session.client.hasDeviceWithCapability("heartRate"));
        assertEquals("Wristband", PublicData.get().nodes(session.user).get(0).json.optString("name"));
        pickers.get().onBackPressed();
        Device.until(() -> !results.isEmpty());
        assertEquals(true, results.get(0));

        results.clear();
        assertTrue(session.client.addPlace("Home", 32.0853001, 34.7817676, "1 Main St", "front door", new AddPlaceCallback() {
            public void onSuccess(PlaceNode place) { results.add(place); }
            public void onFailure() { results.add("failed"); }
        }));
        Device.until(() -> !results.isEmpty());
        PlaceNode place = (PlaceNode) results.get(0);
        assertEquals("home", PublicData.get().nodes(session.user).get(1).json.getJSONArray("_labels").optJSONObject(0).optString("value"));
        List<PlaceNode> homes = session.client.getUserPlaceByLabelType("home");
        assertEquals(1, homes.size());
        assertEquals(place.getLorvivelId(), homes.get(0).getLorvivelId());
        assertTrue(session.client.getUserPlaceByLabelType("work").isEmpty());
    }

    // S8: the device's sign-in page failing after its dialog is closed changes nothing
    @Test
    public void deviceSignInPageErrorAfterDialogClosed() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle arguments = new Bundle();
        arguments.putString("com.lorvivel.android.EXTRA_LORVIVEL_ID", "device-1");
        arguments.putString("com.lorvivel.android.EXTRA_URL", "http://device.example/sign-in");
        DeviceAuthenticationFragment dialog = DeviceAuthenticationFragment.show(host, (DeviceAuthenticationFragment.Callback) null, arguments, null);
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = dialog.getView().findViewById(R.id.node_authentication_fragment_web_view);
        WebViewClient client = shadowOf(page).getWebViewClient();
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        client.onReceivedError(page, WebViewClient.ERROR_CONNECT, "offline", "http://device.example/sign-in");
        assertNull(ShadowToast.getLatestToast());
    }

    // S8: a stored device's first action and first event share a row id, and keep their own arguments
    @Test
    public void storedDeviceActionAndEventKeepTheirOwnArguments() throws Exception {
        com.lorvivel.resources.device.Device scale = com.lorvivel.resources.device.Device.fromJson("{\"name\":\"Scale\",\"image\":\"\"}");
        Catalog weigh = new Catalog();
        weigh.sections = arguments("units");
        scale.actions.add(weigh);
        Album weighed = new Album();
        weighed.sections = arguments("weight");
        scale.events.add(weighed);
        DeviceTable.getInstance().saveDevice(RuntimeEnvironment.getApplication(), scale);
        com.lorvivel.resources.device.Device stored = DeviceTable.getInstance().getDeviceByName(RuntimeEnvironment.getApplication(), "Scale");
        assertEquals(1, stored.actions.get(0).sections.size());
        assertEquals("units", stored.actions.get(0).sections.get(0).title);
        assertEquals(1, stored.events.get(0).sections.size());
        assertEquals("weight", stored.events.get(0).sections.get(0).title);
    }

    private static ArrayList<Section> arguments(String title) {
        Section argument = new Section();
        argument.title = title;
        argument.items = new ArrayList<>();
        ArrayList<Section> arguments = new ArrayList<>();
        arguments.add(argument);
        return arguments;
    }
}
