/*
 * Parses a public application response into AppDetailsResponse and rejects it when it lists no
 * platforms. Otherwise it attaches the permissions parsed from the same JSON and reports success.
 */
package com.lorvivel.command;

import com.lorvivel.networkproxy.data.response.AppDetailsResponse;
import com.lorvivel.sdk.object.Permission;
import com.lorvivel.standalonesdk.util.SDKUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionsListener extends BaseListener {

    public PermissionsListener(LoginResultListener resultListener, Object tag) {
        super(resultListener, tag);
    }

    @Override
    public void onResponse(Object o) {
        try {
            AppDetailsResponse appDetails = new AppDetailsResponse(o.toString());
            if (appDetails == null) {
                notifyError(String.format(SDKUtils.errorCodeToString(12), AppDetailsResponse.class.getName()));
            } else if(appDetails.platforms == null || appDetails.platforms.isEmpty()) {
                // An empty or missing platform list reports the error string for code 10.
                notifyError(SDKUtils.errorCodeToString(10));
            }else{
                // The cast needs the raw response to be a JSONObject; anything else throws and
                // ends in the outer catch with code 1.
                JSONObject json = (JSONObject) o;
                JSONArray array = json.optJSONArray("permissions");
                ArrayList<Permission> permissions = new ArrayList<>();
                for(int i=0;array != null && i<array.length();i++){
                    try {
                        // A malformed entry is skipped on its own, so the rest still load; a
                        // missing permissions array gives an empty list.
                        permissions.add(Permission.fromJson(array.getJSONObject(i)));
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                appDetails.permissions = permissions;
                notifySuccess(appDetails);
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(SDKUtils.errorCodeToString(1));
        }
    }

}
