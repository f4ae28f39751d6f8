package com.galtarel.shamir.utils.helpers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.galtarel.shamir.ui.interfaces.I_HuaweiCallback;

/**
 * Huawei devices stop background apps that are not on the "protected apps" list. These helpers
 * tell whether that settings screen exists on this device and open it.
 */
public class HuaweiHelper {

    private static final String HUAWEI_MANUFACTURER = "huawei";
    private static final String SYSTEM_MANAGER_PACKAGE = "com.huawei.systemmanager";
    private static final String PROTECTED_APPS_ACTIVITY = "com.huawei.systemmanager.optimize.process.ProtectActivity";

    /**
     * Calls onShowDialog when this is a Huawei device whose protected-apps screen can be opened,
     * and onNoNeedForDialog otherwise.
     */
    public static void checkIfNeedHuaweiProtectedAppDialog(Activity activity, I_HuaweiCallback callback) {

        if (callback == null) {

            return;
        }

        if (activity != null && HUAWEI_MANUFACTURER.equalsIgnoreCase(Build.MANUFACTURER)
                && activity.getPackageManager().queryIntentActivities(getProtectedAppsIntent(), PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {

            callback.onShowDialog();
        }
        else {

            callback.onNoNeedForDialog();
        }
    }

    public static void openHuaweiProtectedApps(Activity activity) {

        if (activity == null) {

            return;
        }

        Intent intent = getProtectedAppsIntent();

        if (intent.resolveActivity(activity.getPackageManager()) != null) {

            activity.startActivity(intent);
        }
    }

    private static Intent getProtectedAppsIntent() {

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(SYSTEM_MANAGER_PACKAGE, PROTECTED_APPS_ACTIVITY));

        return intent;
    }
}
