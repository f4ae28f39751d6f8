/*
 * Downloads the public permission list of one application and hands it to
 * GetPermissionsRequestCallbacks. Unlike the ApiCall-based executors, it builds a Volley
 * JsonRequest by hand, skips the network check and adds the request straight to the shared
 * RequestQueueManager queue. The response's "permissions" array is parsed into Permission objects;
 * a missing or empty array fails with code 8 and any Volley error with code 2. Both outcomes go
 * through notifySuccess or notifyError, which read the callbacks field set by getPermissions.
 */
package com.lorvivel.command;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.sdk.callbacks.GetPermissionsRequestCallbacks;
import com.lorvivel.sdk.object.Permission;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPermissionsRequestExecutor {
    private Context context;
    /**
     * Set on each getPermissions call, so the notify methods answer the most recent caller of this
     * instance.
     */
    private GetPermissionsRequestCallbacks callbacks;

    public GetPermissionsRequestExecutor(Context context) {
        this.context = context;
    }

    public void getPermissions(String appUid, GetPermissionsRequestCallbacks callback) {
        callbacks = callback;
        // Plain concatenation with no encoding: appUid "abc" gives apiBaseUrl +
        // "api/applications/abc/public", so apiBaseUrl must end with a slash.
        String url = ApiConfig.apiBaseUrl + "api/applications/" + appUid + "/public";
        // GET with a null request body; Preferences is handed to JsonRequest along with the method
        // and URL.
        JsonRequest mCurrentRequest = new JsonRequest(Preferences.getInstance(context), Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                parsePermissions(response);
            }

            public void parsePermissions(JSONObject response) {
                // optJSONArray returns null both when the key is absent and when it holds
                // something other than an array.
                JSONArray permissionArray = response.optJSONArray("permissions");
                if (permissionArray == null || permissionArray.length() == 0) {
                    notifyError(8);
                    return;
                }
                ArrayList<Permission> result = new ArrayList<Permission>();
                for (int i = 0; i < permissionArray.length(); i++) {
                    try {
                        // An entry that fails to parse is skipped, so a success can carry fewer
                        // permissions than the array had, or none at all.
                        Permission object = Permission.fromJson(permissionArray.getJSONObject(i));
                        result.add(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                notifySuccess(result);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                notifyError(2);
            }
        });
        // Caching is off, so every call goes to the server.
        mCurrentRequest.setShouldCache(false);
        RequestQueueManager.getInstance(context.getApplicationContext()).getRequestQueue().add(mCurrentRequest);

    }

    /**
     * Logs the code, then forwards it with an empty Bundle; callbacks has no null check here. A
     * RemoteException from the callback is logged and swallowed.
     */
    protected void notifyError(int error) {
        Logger.logWithContext(context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "GetPermissionsRequestExecutor", "notifyError()", "Server Error: "+error);
        try {
            callbacks.onFailure(new Bundle(),error);
        } catch (RemoteException e) {
            e.printStackTrace();
            Logger.logExceptionWithContext(context, Logger.Level.ERROR, Logger.Category.EXECUTOR, "GetPermissionsRequestExecutor", "notifyError()", e);
        }
    }

    /**
     * Builds a log line of display names, each followed by a comma, such as "SUCCESS: A,B,", then
     * passes the full list on.
     */
    protected void notifySuccess(ArrayList<Permission> result) {
        StringBuilder builder = new StringBuilder();
        builder.append("SUCCESS: ");
        for(Permission permission : result) {
            builder.append(permission.getDisplayName()+",");
        }
        Logger.logWithContext(context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "GetPermissionsRequestExecutor", "notifySuccess()", builder.toString());
        try {
            callbacks.onSuccess(result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
