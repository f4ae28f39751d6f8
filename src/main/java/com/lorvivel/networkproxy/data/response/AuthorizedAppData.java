package com.lorvivel.networkproxy.data.response;

import com.lorvivel.command.ClientAppInfo;
import com.lorvivel.command.KeyHashInfo;
import com.lorvivel.sdk.object.Permission;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An application the user authorized, with the permissions it holds and the Android package,
 * broadcast receiver and signing key hashes it registered. Stored in the authorized_apps table.
 */
public class AuthorizedAppData {

    private String mName;
    public String mAppId;
    public String mImageUrl;
    public String mPackageName;
    public String mBroadcastReceiverName;
    public String mDescription;
    public ArrayList<String> mApprovedHashKeys = new ArrayList<String>();
    public ArrayList<Permission> mPermissions = new ArrayList<Permission>();
    private boolean mAuthorized = true;

    public AuthorizedAppData() {
    }

    /**
     * Reads an item of the authorized applications list. The package, receiver and key hashes come
     * from the "android" entry of "platforms". The app counts as authorized unless "authorized" is
     * false.
     */
    public AuthorizedAppData(JSONObject json) {
        mName = json.optString("name");
        mAppId = json.optString("uid");
        mImageUrl = json.optString("imageUrl");
        mDescription = json.optString("description");
        mAuthorized = json.optBoolean("authorized", true);

        JSONArray permissions = json.optJSONArray("permissions");
        if (permissions != null) {
            for (int i = 0; i < permissions.length(); i++) {
                Permission permission = Permission.fromJson(permissions.optJSONObject(i));
                if (permission != null) {
                    mPermissions.add(permission);
                }
            }
        }

        JSONArray platforms = json.optJSONArray("platforms");
        if (platforms != null) {
            for (int i = 0; i < platforms.length(); i++) {
                JSONObject platform = platforms.optJSONObject(i);
                if (platform != null) {
                    ClientAppInfo info = new ClientAppInfo(platform);
                    if ("android".equalsIgnoreCase(info.name)) {
                        mPackageName = info.packageName;
                        mBroadcastReceiverName = info.componentName;
                        if (info.keyHashes != null) {
                            for (KeyHashInfo keyHash : info.keyHashes) {
                                mApprovedHashKeys.add(keyHash.value);
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Built from the application's public record during authentication; no receiver or key hashes
     * are known then.
     */
    public AuthorizedAppData(String name, String appId, String imageUrl, String packageName, String description, ArrayList<Permission> permissions) {
        mName = name;
        mAppId = appId;
        mImageUrl = imageUrl;
        mPackageName = packageName;
        mDescription = description;
        if (permissions != null) {
            mPermissions = permissions;
        }
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * The display name of the application.
     */
    public String getAppName() {
        return mName;
    }

    public boolean isAuthorized() {
        return mAuthorized;
    }
}
