package com.lorvivel.android.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResourceUtils {

    /**
     * Copies a raw resource to the file; false when it fails.
     */
    public static boolean copyRawResourceToFile(Context context, File file, int rawResourceId, String fileName) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getResources().openRawResource(rawResourceId);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (Exception e) {
            Logger.log(context.getApplicationContext(), Logger.Level.ERROR, Logger.Category.UTILS, "ResourceUtils", "copyRawResourceToFile()", e);
            file.delete();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
