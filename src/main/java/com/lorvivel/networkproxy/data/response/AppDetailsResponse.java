/*
 * Builds app details from a JSON string, filling its own fields and the inherited name,
 * description, imageUrl and permissions, then answers Android lookups from the parsed platform
 * list. The constructor does all parsing; getPackageName and getAndroidStoreUrl search platforms
 * for the entry whose name matches "android" ignoring case and return its packageName or
 * componentName.
 */
package com.lorvivel.networkproxy.data.response;

import com.lorvivel.command.ClientAppInfo;
import com.lorvivel.sdk.object.Permission;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailsResponse extends ApplicationMetadata {

    public String href;
    public String lorvivelId;
    public String uid;
    public String organization;
    public ArrayList<ClientAppInfo> platforms;

    public AppDetailsResponse(String jsonObject) {
        super(jsonObject);

        try {
            JSONObject responseObject = new JSONObject(jsonObject);

            // optString gives "" for absent keys; if the string is not valid JSON the exception is
            // caught and none of these fields is set here.
            this.href = responseObject.optString("href");
            this.lorvivelId = responseObject.optString("lorvivelId");
            this.imageUrl = responseObject.optString("imageUrl");
            this.uid = responseObject.optString("uid");
            this.name = responseObject.optString("name");
            this.description = responseObject.optString("description");
            this.organization = responseObject.optString("organization");

            // permissions is replaced only when the key holds an array; otherwise it keeps
            // whatever the superclass constructor left.
            JSONArray permissionsArray = responseObject.optJSONArray("permissions");
            if (permissionsArray != null) {
                this.permissions = new ArrayList<Permission>();
                for (int i = 0; i < permissionsArray.length(); i++) {
                    JSONObject json = permissionsArray.getJSONObject(i);
                    Permission permission = Permission.fromJson(json);
                    this.permissions.add(permission);
                }
            }

            JSONArray platformsArray = responseObject.optJSONArray("platforms");
            // platforms stays null when the key is absent; an element that is not an object
            // throws, keeping the platforms read before it.
            if (platformsArray != null) {
                this.platforms = new ArrayList<ClientAppInfo>();

                for (int i = 0; i < platformsArray.length(); i++) {
                    JSONObject json = platformsArray.getJSONObject(i);
                    ClientAppInfo clientAppInfo = new ClientAppInfo(json);
                    platforms.add(clientAppInfo);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAndroidPackageName() {
        // Returns the first match, so with platforms iOS, Android, android the "Android" entry's
        // packageName wins; null when platforms is null, empty or has no Android entry.
        if (platforms != null && platforms.isEmpty() == false) {
            for (int i = 0; i < platforms.size(); i++) {
                ClientAppInfo info = platforms.get(i);
                if ("android".equalsIgnoreCase(info.name)) {
                    return info.packageName;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    @Override
    public String getPackageName() {
        return getAndroidPackageName();
    }

    public String getAndroidStoreUrl() {
        if (platforms != null && platforms.isEmpty() == false) {
            for (int i = 0; i < platforms.size(); i++) {
                ClientAppInfo info = platforms.get(i);
                if ("android".equalsIgnoreCase(info.name)) {
                    return info.componentName;
                }
            }
            return null;
        } else {
            return null;
        }
    }
}
