/*
 * Keeps one shared set of bundled typefaces, keyed by raw resource id. Creating the instance
 * registers five font entries and starts a background task. For each entry, that task copies the
 * raw font into the app's files directory if the file is not there yet, then builds a Typeface
 * from it. The getters read the shared map without waiting, so they return null until the task has
 * filled that entry, and stay null if copying or loading failed.
 */
package com.lorvivel.android.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;

import com.lorvivel.standalonesdk.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FontManager {

    private static FontManager instance;

    private final String aileronLightFile = "lorvivel_sdk_aileron_light.otf";
    private final String aileronThinFile = "lorvivel_sdk_aileron_thin.otf";
    private final String robotoLightFile = "lorvivel_sdk_roboto_light.ttf";
    private final String robotoMediumFile = "lorvivel_sdk_roboto_medium.ttf";
    private final String robotoRegularFile = "lorvivel_sdk_roboto_regular.ttf";

    /**
     * Each key is also the raw resource that the font is copied from. Each typeface starts as null
     * and is set only by FontLoadTask.
     */
    private HashMap<Integer, FontEntry> fontEntries = new HashMap<>();

    /**
     * Every entry keeps the context passed to the first getInstance call, for use by the
     * background task.
     */
    private FontManager(Context context) {
        fontEntries.put(R.raw.lorvivel_sdk_aileron_light, new FontEntry(context, aileronLightFile, null));
        fontEntries.put(R.raw.lorvivel_sdk_aileron_thin, new FontEntry(context, aileronThinFile, null));
        fontEntries.put(R.raw.lorvivel_sdk_roboto_light, new FontEntry(context, robotoLightFile, null));
        fontEntries.put(R.raw.lorvivel_sdk_roboto_medium, new FontEntry(context, robotoMediumFile, null));
        fontEntries.put(R.raw.lorvivel_sdk_roboto_regular, new FontEntry(context, robotoRegularFile, null));

        new FontLoadTask().execute();
    }

    /**
     * Creates the instance on first use; later calls ignore their context argument.
     */
    public static FontManager getInstance(Context context) {
        if (instance == null) {
            instance = new FontManager(context);
        }
        return instance;
    }

    public Typeface getAileronThinTypeface() {
        return fontEntries.get(R.raw.lorvivel_sdk_aileron_thin).typeface;
    }

    public Typeface getRobotoLightTypeface() {
        return fontEntries.get(R.raw.lorvivel_sdk_roboto_light).typeface;
    }

    public Typeface getRobotoMediumTypeface() {
        return fontEntries.get(R.raw.lorvivel_sdk_roboto_medium).typeface;
    }

    public Typeface getRobotoRegularTypeface() {
        return fontEntries.get(R.raw.lorvivel_sdk_roboto_regular).typeface;
    }

    // Uses the font file in the files dir, copying it from the raw resource first if missing
    private File getFontFile(Context context, String fontFileName, int fontResourceId) {
        File file = new File(context.getFilesDir().getAbsolutePath() + "/" + fontFileName);
        // A file left from an earlier run is reused without checking its content; null means the
        // copy failed.
        return file.exists() || ResourceUtils.copyRawResourceToFile(context, file, fontResourceId, fontFileName) ? file : null;
    }

    private class FontLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Names the worker thread after the task class, here "FontLoadTask".
            Thread.currentThread().setName(getClass().getSimpleName());

            for (Map.Entry<Integer, FontEntry> fontEntry : fontEntries.entrySet()) {
                Integer fontResourceId = fontEntry.getKey();
                FontEntry fontEntryData = fontEntry.getValue();
                // A failed copy or a Typeface error leaves that entry's typeface null, and the
                // loop moves on to the next font.
                File fontFile = getFontFile(fontEntryData.context, fontEntryData.fileName, fontResourceId);
                if (fontFile != null) {
                    try {
                        fontEntryData.typeface = Typeface.createFromFile(fontFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }

    private class FontEntry {
        public Context context;
        public String fileName;
        public Typeface typeface;

        public FontEntry(Context context, String fileName, Typeface typeface) {
            this.context = context;
            this.fileName = fileName;
            this.typeface = typeface;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof FontEntry && fontEntries.equals(((FontEntry) o).fileName);
        }
    }
}
