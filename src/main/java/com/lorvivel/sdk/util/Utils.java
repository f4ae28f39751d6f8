package com.lorvivel.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.RemoteException;
import android.util.Base64;

import com.lorvivel.sdk.service.LorvivelApiClient;

import java.security.MessageDigest;

public class Utils {

    /**
     * Returns a fixed placeholder when isClientBckgroudApp is true, the Base64 digest of the first
     * signing certificate otherwise, or null if the lookup throws or the package has no
     * signatures.
     */
    public static String getHashKeyForApp(Context context, String packageName, boolean isClientBckgroudApp) {
        String hashKey = null;

        if (isClientBckgroudApp) {
            //return fake value of client_key in order that this code would run in Sdk
            hashKey = "1111aaaa";
        } else {
            try {
                PackageInfo packageInfo = context.getPackageManager().
                        getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                // only the first signature is hashed
                if (packageInfo.signatures.length > 0) {
                    Signature signature = packageInfo.signatures[0];
                    MessageDigest messageDigest = null;
                    messageDigest = MessageDigest.getInstance("SHA");
                    messageDigest.update(signature.toByteArray());
                    // Base64.DEFAULT appends a line break, so the returned key ends with a
                    // newline.
                    hashKey = Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hashKey;
    }

    /**
     * Only NameNotFoundException means absent; any other exception from the package manager
     * propagates to the caller.
     */
    public static boolean isPackageInstalled(String packageName, Context context) {
        boolean exist = true;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            exist = false;
        }
        return exist;
    }

    /**
     * Check if the parent app has been authorized in Lorvivel SDK
     *
     * @param context     the context used to look up the package
     * @param client      the connected Lorvivel API client
     * @param packageName the package that must be installed
     * @return true if the app authorized in Lorvivel SDK
     * @deprecated
     */
    @Deprecated
    public static boolean isApplicationAuthorizedInLorvivel(Context context, LorvivelApiClient client, String packageName) {
        boolean isAuthorized = false;

        // Returns false without contacting the service when the package is missing.
        if (Utils.isPackageInstalled(packageName, context)) {
            try {
                if (client.isConnected()) {
                    try {
                        isAuthorized = client.getLorvivelServiceBinder().isApplicationAuthorizedInLorvivel(client.getAppUid());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Thrown only to be caught below, so a disconnected client yields false rather
                    // than an exception.
                    throw new IllegalStateException("an attemp to call Lorvivel Service methods when not conneted!");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isAuthorized;
    }
}
