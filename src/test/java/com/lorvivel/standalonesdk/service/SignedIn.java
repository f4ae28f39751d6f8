package com.lorvivel.standalonesdk.service;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galtarel.shamir.R;
import com.galtarel.shamir.services.lorvivel.LorvivelManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lorvivel.command.CoreManager;
import com.lorvivel.command.Preferences;

import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import server.sdk.Device;
import server.sdk.SdkServer;
import server.sdk.SdkState;

/**
 * For tests of the SDK's public calls: the SDK server replacement, the app's client as
 * LorvivelManager builds it, and a new silent user signed in on the device the way the token push
 * leaves it (SDK token, app token, CoreManager.resetState), once the login syncs are done.
 */
public final class SignedIn {

    final Application app = RuntimeEnvironment.getApplication();
    final LorvivelApiClient client;
    final SdkState.User user;
    final String appUid;

    SignedIn() {
        Device.start();
        LorvivelManager.getInstance().initLorvivelConnection(app);
        client = LorvivelManager.getInstance().getClient();
        appUid = app.getString(R.string.lorvivel_app_uid);
        SdkState state = SdkServer.state();
        user = state.newUser();
        user.pushToken = FirebaseInstanceId.getInstance().getToken();
        Preferences.getInstance(app).setLorvivelId(user.lorvivelId);
        Preferences.getInstance(app).setAccessToken(state.issueToken(user, null, null).value);
        Preferences.getInstance(app).setStringValue(appUid, state.issueToken(user, appUid, null).value);
        Set<String> synced = new HashSet<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synced.add(intent.getAction());
            }
        };
        IntentFilter filter = new IntentFilter("com.lorvivel.android.ACTION_EVENT_DEFINITION_DONE");
        filter.addAction("com.lorvivel.android.ACTION_LABELS_DEFINITION_UPDATE");
        app.registerReceiver(receiver, filter);
        CoreManager.getInstance().resetState(app, appUid);
        Device.until(() -> synced.size() == 2);
        app.unregisterReceiver(receiver);
    }
}
