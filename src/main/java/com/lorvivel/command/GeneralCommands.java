/*
 * A repeatable command that needs the network and does two separate jobs. onStart hands a
 * housekeeping pass to a background runner: it deletes files from the log and nmap directories,
 * logs a storage report, clears database tables by priority once the database file passes 50 MiB,
 * prunes old log rows and logs installed app labels. executeOnline fetches the user's server-side
 * preferences through Volley, and the response callback applies them: the background-log flag, the
 * log level, and whether the optional Placer client is activated or deactivated.
 */
package com.lorvivel.command;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.android.database.DatabaseHelper;
import com.lorvivel.android.database.LogTable;
import com.lorvivel.android.utils.Logger;
import com.placer.client.Placer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs general housekeeping tasks and syncs the user preferences.
 */
public class GeneralCommands extends ServiceCommand {

    /**
     * This is 50 MiB (50 × 1,048,576); eraseDbTables clears a priority only when the file is
     * larger than this.
     */
    private static long MAX_DB_SIZE_BYTES = 52428800L;

    public GeneralCommands(Context context, Intent extras) {
        super(context, extras);
    }

    public GeneralCommands(Context context, JSONObject extras) {
        super(context, extras);
    }

    @Override
    public boolean requiresNetwork() {
        return true;
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public void executeOnline() {
        syncUserPreferences();
    }

    @Override
    public void onStart() {
        // Housekeeping runs on the background runner, tagged with this class name, so onStart
        // returns at once.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The log directory is cleared in filtered mode, so only files whose name contains
                // "lorvivel" go. The nmap directory is cleared in full.
                clearDirectory(Logger.getInstance(context).getLogDirectory(), true);
                clearDirectory(context.getFilesDir().getAbsolutePath() + "/nmap/", false);
                logStorageData();
                // Runs after logStorageData, so the report shows sizes from before any tables are
                // cleared.
                clearDbIfNecessary();
                LogTable.getInstance().deleteOldLogs(context);
                logApps();
            }
        };
        BackgroundRunner.getInstance().runInBackground(context, getClass().getSimpleName(), runnable);

    }

    /**
     * dir.delete() removes the directory only if it is empty, so in filtered mode a log directory
     * that still holds other files remains.
     */
    private void clearDirectory(String path, boolean all) {
        File dir = new File(path);
        if (dir != null && dir.isDirectory()) {
            clearFiles(dir, all);
            dir.delete();
        }
    }

    /**
     * Deletes the files under the given directory; when all is set, only files whose name contains "lorvivel"
     */
    private void clearFiles(File dir, boolean all) {

        // Recurses into subdirectories and tries to delete each one afterwards; only deleted
        // files, not directories, are logged.
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isDirectory()) {
                    clearFiles(file, all);
                    file.delete();
                }
                else if ((all && file.getName().toLowerCase().contains("lorvivel")) || !all) {
                    file.delete();
                    Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.COMMAND, Logger.Type.STORAGE, GeneralCommands.class.getSimpleName(), "clearFiles()", file.getName() + " was deleted");
                }
            }
        }
        else {
            // An empty directory (a zero-length listing) is deleted and logged; a null listing,
            // such as from an I/O error, leaves it in place.
            if (dir.listFiles() != null && dir.listFiles().length == 0) {
                dir.delete();
                Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.COMMAND, Logger.Type.STORAGE, GeneralCommands.class.getSimpleName(), "clearFiles()", dir.getName() + " was deleted");
            }
        }
    }

    /**
     * Logs the size in MB, for example 62,914,560 bytes → 60.0, then tries the LOW, MEDIUM and
     * HIGH priorities in that order.
     */
    private void clearDbIfNecessary() {
        File dbFile = context.getDatabasePath("lorvivel.db");
        if (dbFile.exists()) {
            float sizeMb = ((float) dbFile.length()) / 1048576.0f;
            Logger.getInstance(context.getApplicationContext()).log(Logger.Level.DEBUG, Logger.Category.DATABASE, Logger.Type.STORAGE, GeneralCommands.class.getSimpleName(), "clearDbIfNecessary()", "Database size(MB): " + sizeMb);
        }
        // Each call rechecks the file length, so a higher priority is cleared only if the file is
        // still above the limit after the lower ones; a 40 MiB file clears nothing.
        eraseDbTables(dbFile, BaseTableHandler.Priority.LOW);
        eraseDbTables(context.getDatabasePath("lorvivel.db"), BaseTableHandler.Priority.MEDIUM);
        eraseDbTables(context.getDatabasePath("lorvivel.db"), BaseTableHandler.Priority.HIGH);
    }

    /**
     * Returns without clearing when the file is missing or at most MAX_DB_SIZE_BYTES; a file of
     * exactly 52,428,800 bytes is kept.
     */
    private void eraseDbTables(File dbFile, BaseTableHandler.Priority priority) {
        if (dbFile == null || !dbFile.exists() || dbFile.length() <= MAX_DB_SIZE_BYTES) {
            return;
        }

        DatabaseHelper.clearTablesByPriority(context, priority);
        Logger.getInstance(context.getApplicationContext()).log(Logger.Level.DEBUG, Logger.Category.DATABASE, Logger.Type.STORAGE, GeneralCommands.class.getSimpleName(), "eraseDbTables()", "DB priority: " + priority.name());
    }

    @Override
    public boolean needsLocation() {
        return false;
    }

    /**
     * This command adds nothing to its JSON form.
     */
    @Override
    protected void fillJson(JSONObject json) throws JSONException {

    }

    private void logApps() {
        try {
            JSONArray apps = new JSONArray();
            // Flags of 0 ask for basic package info only. Packages without a versionName are
            // skipped, and the label of each remaining package goes into one JSON array logged at
            // DEBUG.
            List<PackageInfo> apps2 = context.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < apps2.size(); i++) {
                PackageInfo p = apps2.get(i);
                if (p.versionName != null) {
                    apps.put(p.applicationInfo.loadLabel(context.getPackageManager()).toString());
                }
            }
            Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.COMMAND, Logger.Type.STORAGE, GeneralCommands.class.getSimpleName(), "logApps()", "Apps: " + apps.toString());
        }
        catch (Exception e) {
            // Any failure while listing packages or loading labels is logged at ERROR instead of
            // propagating.
            Logger.log(context.getApplicationContext(), Logger.Level.ERROR, Logger.Category.COMMAND, GeneralCommands.class.getSimpleName(), "logApps()", e);
        }
    }

    /**
     * Builds one JSON report holding the database file, one entry per table with its row count,
     * every file under the app's data directory and a total, then logs it as a single DEBUG line.
     */
    private void logStorageData() {
        JSONArray jsonArray = new JSONArray();
        File dbFile = context.getDatabasePath("lorvivel.db");
        jsonArray.put(buildStorageEntry(dbFile.getPath() + "\\" + dbFile.getName(), dbFile.length(), true));

        Map<String, Long> rowCounts = DatabaseHelper.getTableRowCounts(context);
        for (Map.Entry<String, Long> entry : rowCounts.entrySet()) {
            jsonArray.put(buildStorageEntry(entry.getKey(), entry.getValue(), false));
        }

        try {
            List<File> files = listAllFiles(new File(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.dataDir));
            long totalFilesSize = 0;
            for (int i = 0; i < files.size(); i++) {
                File f = files.get(i);
                jsonArray.put(buildStorageEntry(f.getPath() + "\\" + f.getName(), f.length(), true));
                totalFilesSize += f.length();
            }
            jsonArray.put(buildStorageEntry("totalFolderSize", totalFilesSize, true));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the file and total entries are left out, but the
            // database and table entries are still logged.
            e.printStackTrace();
        }
        Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.COMMAND, Logger.Type.STORAGE, GeneralCommands.class.getSimpleName(), "logStorageData()", jsonArray.toString());
    }

    /**
     * Files are reported in MB rounded to three decimals, tables by their raw row count. For
     * example, 1,572,864 bytes → 1.5 under "file"; 1000 bytes → 0.000954 × 1000 rounds to 1 →
     * 0.001; a table with 42 rows → 42 under "db_table".
     */
    private JSONObject buildStorageEntry(String key, long value, boolean isFile) {
        JSONObject entryJson = new JSONObject();
        try {
            entryJson =  new JSONObject();
            entryJson.put(isFile ? "file" : "db_table", key);
            entryJson.put("size", isFile ? Math.round(value/1048576.0 * 1000.0)/1000.0 : value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entryJson;
    }

    /**
     * Returns files only, never directories, collected depth-first; a null listing adds nothing,
     * and a failure on one entry is printed and skipped.
     */
    private List<File> listAllFiles(File file) {
        List<File> ret = new ArrayList<File>();

        File[] list = file.listFiles();
        if(list != null) {
            for (File file2 : list) {
                try {
                    if (file2.isDirectory()) {
                        ret.addAll(listAllFiles(file2));
                    } else {
                        ret.add(file2);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * GETs api/users/preferences with the inherited settings and retryCount; the response listener
     * applies the values and the error listener reports the failure.
     */
    private void syncUserPreferences() {
        final String url = ApiConfig.baseUrl + "api/users/preferences";
        JsonRequest request = new JsonRequest(settings, Request.Method.GET, url,null, retryCount
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                applyPreferences(response);
            }

            public void applyPreferences(JSONObject response) {
                // optBoolean gives false when send_logs is missing.
                Preferences.getInstance(context).setShouldSendBackgroundLog(response.optBoolean("send_logs"));

                // Placer is deactivated unless a later branch clears this flag, so a response with
                // no "android" object, or with places_service absent or false, deactivates it.
                boolean placerDeactivate = true;
                JSONObject android = response.optJSONObject("android");
                if (android != null) {
                    String logLevel = android.optString("logLevel");
                    if (!TextUtils.isEmpty(logLevel)) {
                        try {
                            // valueOf needs an exact constant name; an unknown name is logged, and
                            // the stored level stays unchanged.
                            Logger.Level level = Logger.Level.valueOf(logLevel);
                            Preferences.getInstance(context).setLogLevel(level);
                        }
                        catch (IllegalArgumentException e) {
                            Logger.log(context, Logger.Level.ERROR, Logger.Category.COMMAND, GeneralCommands.class.getSimpleName(), "syncUserPreferences()", e);
                        }
                    }

                    try {
                        if (android.has("places_service")) {
                            if (android.getBoolean("places_service")) {
                                try {
                                    // Class.forName checks that the Placer client is on the
                                    // classpath before any Placer method is called; if it is
                                    // missing, the ClassNotFoundException is caught and Placer is
                                    // left alone.
                                    Class.forName("com.placer.client.Placer");

                                    // getString throws JSONException when the key is missing; the
                                    // outer handler catches it, and Placer also stays as it is.
                                    String placerKey = android.getString("places_service_key");

                                    String userId = settings.getUserId();

                                    if (!TextUtils.isEmpty(placerKey) && !TextUtils.isEmpty(userId)) {

                                        // Activation and setUserId happen only when Placer is not
                                        // already active, so an already active instance keeps its
                                        // key and user ID.
                                        if (!Placer.isActive(context)) {
                                            Placer.activateWithKey(context.getApplicationContext(), placerKey);
                                            Placer.setUserId(userId);
                                        }
                                    }

                                    Logger.log(context.getApplicationContext(), Logger.Level.INFO, Logger.Category.COMMAND, Logger.Type.DEFAULT, GeneralCommands.class.getSimpleName(), "syncUserPreferences()", "Placer Dependency is Found - Placer is activated.");
                                    // Cleared whenever places_service is true and the class
                                    // exists, whether or not activation ran.
                                    placerDeactivate = false;
                                } catch (ClassNotFoundException e) {
                                    Logger.log(context.getApplicationContext(), Logger.Level.INFO, Logger.Category.COMMAND, Logger.Type.DEFAULT, GeneralCommands.class.getSimpleName(), "syncUserPreferences()", "Placer Dependency is Not Found - Placer SDK will not be used. - Consider adding Placer dependency to your build.gradle file");
                                    placerDeactivate = false;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A JSON error here, such as a non-boolean places_service or a missing
                        // key, keeps Placer in its current state.
                        e.printStackTrace();
                        placerDeactivate = false;
                    }
                }
                // Deactivation repeats the classpath check and acts only on an active instance; a
                // missing class is ignored.
                if (placerDeactivate) {
                    try {
                        Class.forName("com.placer.client.Placer");
                        if (Placer.isActive(context)) {
                            Placer.deactivate(context);
                        }
                    } catch (ClassNotFoundException e) {

                    }
                }

                Logger.log(context, Logger.Level.INFO, Logger.Category.COMMAND,
                        Logger.Type.CALLBACK, GeneralCommands.class.getSimpleName(), "syncUserPreferences()",
                        "Success");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reports the failed URL through handleRequestFailure with 0 as the second
                // argument, then logs the error message.
                handleRequestFailure(url, 0);
                Logger.log(context, Logger.Level.ERROR, Logger.Category.COMMAND,
                        Logger.Type.CALLBACK, GeneralCommands.class.getSimpleName(), "syncUserPreferences()",
                        "Failed: " + error.getMessage());
            }
        });

        // Tagged with the sync source name, which lets Volley cancel requests by this tag.
        request.setTag(syncSource.name());
        // Caching is off, so each run fetches current preferences instead of reusing a cached
        // response.
        request.setShouldCache(false);
        requestQueue.getRequestQueue().add(request);
    }
}
