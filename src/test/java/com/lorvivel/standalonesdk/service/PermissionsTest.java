package com.lorvivel.standalonesdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorvivel.android.service.VisibleAccessPointsService;
import com.lorvivel.dashboard.activity.TransparentPermissionActivity;
import com.lorvivel.sdk.callbacks.GetPermissionsRequestCallbacks;
import com.lorvivel.sdk.object.Permission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.sdk.Device;

/** S13: the app's permissions and their status; the missing-permission state alert opens TransparentPermissionActivity. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    /** Leaves no signed-in SDK singletons to the tests that follow. */
    @After
    public void tearDown() {
        Device.freshProcess();
    }

    // S13
    @Test
    public void appPermissionsAndStateAlert() {
        SignedIn session = new SignedIn();
        List<Permission> received = new ArrayList<>();
        session.client.getAppPermissions(new GetPermissionsRequestCallbacks.Stub() {
            public void onSuccess(ArrayList<Permission> permissions) { received.addAll(permissions); }
            public void onFailure(Bundle data, int errorCode) { }
        });
        Device.until(() -> !received.isEmpty());
        ArrayList<Permission> status = session.client.getPermissionStatus(new ArrayList<>(received));
        assertEquals("userStartedRunning", status.get(0).getName());
        assertTrue(status.get(0).mIsActive);

        // A Wi-Fi scan without the location permission raises the alert the SDK now handles.
        session.client.enableLorvivelHandingStateAlertMessages(true);
        session.app.startService(new Intent(session.app, VisibleAccessPointsService.class));
        NotificationManager nm = (NotificationManager) session.app.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = Manifest.permission.ACCESS_FINE_LOCATION.hashCode();
        Device.until(() -> shadowOf(nm).getNotification(id) != null);
        Notification alert = shadowOf(nm).getNotification(id);
        Intent open = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals(TransparentPermissionActivity.class.getName(), open.getComponent().getClassName());
        TransparentPermissionActivity activity = Robolectric.buildActivity(TransparentPermissionActivity.class, open).setup().get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
