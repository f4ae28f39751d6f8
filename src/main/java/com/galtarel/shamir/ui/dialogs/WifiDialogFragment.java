/*
 * Shows a dismissible dialog whose message names the app. Its blue button opens the system Wi-Fi
 * settings screen and then notifies the caller. The callback passes from newInstance through the
 * arguments to beforeInit. The exit control and the back press report onDismiss instead. Every
 * path ends with dismiss, and a null callback only skips the notification.
 */
package com.galtarel.shamir.ui.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.interfaces.I_DialogFragmentCallback;

public class WifiDialogFragment extends BaseDialogFragment {
    private static final String CALLBACK = "callback";
    private I_DialogFragmentCallback callback = null;

    public static WifiDialogFragment newInstance(I_DialogFragmentCallback callback) {
        WifiDialogFragment f = new WifiDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(CALLBACK, callback);
        f.setArguments(args);
        return f;
    }

    @Override
    boolean canBeExitByUser() {
        return true;
    }

    @Override
    int setLayout() {
        return R.layout.dialog_fragment_wifi;
    }

    @Override
    void beforeInit() {
        // A missing bundle or key leaves callback null, and the handlers guard against that.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(CALLBACK)) {
                callback = bundle.getParcelable(CALLBACK);
            }
        }
    }

    @Override
    void init(View v) {

    }

    @Override
    void afterInit() {
        // The app_name resource is substituted into wifi_dialog_message, so the text follows the
        // app's own string resources.
        mTvDialogMessage.setText(getString(R.string.wifi_dialog_message, getString(R.string.app_name)));
    }

    @Override
    void onDialogExitClickListener() {
        if (callback != null) {
            callback.onDismiss();
        }
        dismiss();
    }

    @Override
    void onDialogBlueButtonClickListener() {
        // The settings screen is launched before dismiss, while the fragment is still attached.
        // Fragment.startActivity throws IllegalStateException on a detached fragment.
        Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(wifiIntent);

        // The caller is notified only after the settings activity has been requested.
        if (callback != null) {
            callback.onDialogButtonCallback();
        }

        dismiss();
    }

    @Override
    void onBackPressListener() {
        if (callback != null) {
            callback.onDismiss();
        }
        dismiss();
    }
}
