/*
 * Persists authorized app records, one row per app, with scalar columns plus hash keys and
 * permissions serialized as JSON array text. addApp replaces any existing row for the app id
 * before inserting. The find methods build a WHERE clause that queryApp runs, and fromCursor turns
 * the first matching row back into an AuthorizedAppData. toContentValues and fromCursor must agree
 * on column names such as image_ur and permisisons for the round trip to work.
 */
package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import com.lorvivel.networkproxy.data.response.AuthorizedAppData;
import com.lorvivel.sdk.object.Permission;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AuthorizedAppStore extends BaseTableHandler {

    @Override
    protected String getTableName() {
        return "authorized_apps";
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private AuthorizedAppStore() {}

    private static AuthorizedAppStore instance = null;

    public static AuthorizedAppStore getInstance() {
        if (instance == null) {
            instance = new AuthorizedAppStore();
        }
        return instance;
    }

    public AuthorizedAppData findByAppId(Context context, String appId) {
        // String.valueOf turns a null id into the text null, and sqlEscapeString wraps the value
        // in single quotes, doubling any embedded quotes.
        String whereClause = "app_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(appId));
        return queryApp(context, whereClause);
    }

    public AuthorizedAppData findByPackageName(Context context) {
        // Looks up the row for the calling context's own package.
        String packageName = context.getPackageName();
        String whereClause = "package_name = '" + packageName + "'";
        return queryApp(context, whereClause);
    }

    /**
     * Returns null when the cursor is null or empty, or when the row fails to parse; any further
     * matching rows are ignored. The finally block closes the cursor on every path.
     */
    public AuthorizedAppData queryApp(Context context, String whereClause) {
        AuthorizedAppData authorizedApp = null;
        Cursor cursor = DatabaseHandler.getInstance(context).query(getTableName(), null, whereClause,
                null, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    try {
                        authorizedApp = fromCursor(cursor);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return authorizedApp;
    }

    public void deleteApp(Context context, String appId) {
        String whereClause = "DELETE FROM " + getTableName()
                + " WHERE app_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(appId));
        try {
            DatabaseHandler.getInstance(context).executeSQL(whereClause);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void addApp(Context context, AuthorizedAppData authorizedApp) {
        // Deleting first keeps addApp from leaving two rows for the same app id.
        deleteApp(context, authorizedApp.mAppId);
        ContentValues cv = toContentValues(authorizedApp);
        DatabaseHandler.getInstance(context).insert(getTableName(), cv);
    }

    private ContentValues toContentValues(AuthorizedAppData app) {
        ContentValues cv = new ContentValues();
        cv.put("app_id", app.mAppId);
        cv.put("receiver_name", app.mBroadcastReceiverName);
        cv.put("package_name", app.mPackageName);
        cv.put("name", app.getName());
        cv.put("image_ur", app.mImageUrl);

        JSONArray hashKeysArray = new JSONArray();
        // Hash keys are stored in list order as a JSON array string, for example ["k1","k2"].
        for (String hashKey : app.mApprovedHashKeys) {
            hashKeysArray.put(hashKey);
        }
        cv.put("hash_keys", hashKeysArray.toString());

        JSONArray permissionsArray = new JSONArray();
        // Each permission is stored in its own toJson form, which fromCursor reads back with
        // Permission.fromJson.
        for (Permission permission : app.mPermissions) {
            permissionsArray.put(permission.toJson());
        }
        cv.put("permisisons", permissionsArray.toString());
        return cv;
    }

    private AuthorizedAppData fromCursor(Cursor cursor) throws JSONException {
        AuthorizedAppData authorizedApp = new AuthorizedAppData();
        authorizedApp.mImageUrl = cursor.getString(cursor.getColumnIndex("image_ur"));
        authorizedApp.mAppId = cursor.getString(cursor.getColumnIndex("app_id"));
        authorizedApp.setName(cursor.getString(cursor.getColumnIndex("name")));
        authorizedApp.mPackageName = cursor.getString(cursor.getColumnIndex("package_name"));
        authorizedApp.mBroadcastReceiverName = cursor.getString(cursor.getColumnIndex("receiver_name"));

        // A malformed hash_keys value throws a JSONException, which queryApp catches, so the
        // lookup yields null.
        JSONArray keysJsonArray = new JSONArray(cursor.getString(cursor.getColumnIndex("hash_keys")));
        ArrayList<String> hashKeysArray = new ArrayList<String>();
        for (int i = 0; i < keysJsonArray.length(); i++) {
            hashKeysArray.add(keysJsonArray.getString(i));
        }
        authorizedApp.mApprovedHashKeys = hashKeysArray;

        JSONArray permissionsJsonArray = new JSONArray(cursor.getString(cursor.getColumnIndex("permisisons")));
        ArrayList<Permission> permissions = new ArrayList<Permission>();
        for (int i = 0; i < permissionsJsonArray.length(); i++) {
            Permission permission = Permission.fromJson(permissionsJsonArray.getJSONObject(i));
            // Entries that Permission.fromJson cannot turn into a permission are dropped rather
            // than failing the whole record.
            if(permission != null) {
                permissions.add(permission);
            }
        }
        authorizedApp.mPermissions = permissions;
        return authorizedApp;
    }

}
