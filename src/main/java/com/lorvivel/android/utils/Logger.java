package com.lorvivel.android.utils;

import android.content.Context;
import android.util.Log;

import com.lorvivel.android.database.LogTable;
import com.lorvivel.command.Preferences;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK logger. Every entry goes to Logcat; entries at or above the level kept in Preferences
 * (WARNING unless the server sets another) also go to the logs table, which
 * SendLogServiceCommand uploads, and to a daily file in the log directory, which
 * GeneralCommands clears.
 */
public class Logger {

    /** Declared from the least to the most severe; the stored level is a threshold. */
    public enum Level {
        DEBUG, INFO, WARNING, ERROR, ASSERT
    }

    public enum Category {
        AUTHENTICATION, COMMAND, DATA, DATABASE, DEFAULT, EXECUTOR, GEOFENCE, JOB_SERVICE, NETWORK,
        RATATOUILLE_NATIVE, RECEIVER, SERVICE, SUBSCRIPTION, UTILS
    }

    public enum Type {
        AR, CALLBACK, DEFAULT, EXCEPTION, LOCATION, LORVIVEL, NETWORK, PENDING_COMMAND, RAT, SCAN,
        SENSOR, STORAGE, SYNC, WAKEUP
    }

    private static final String TAG = "Lorvivel";

    private static Logger instance = null;

    /** Set while an entry is being stored, so logging from the database or preferences code does not loop. */
    private static final ThreadLocal<Boolean> writing = new ThreadLocal<>();

    private final Context context;


    private Logger(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }


    public static synchronized Logger getInstance(Context context) {
        if (instance == null) {
            instance = new Logger(context);
        }
        return instance;
    }


    public static Logger a(Context context) {
        return getInstance(context);
    }


    // ---------------------------------------------------------------- static entry points

    public static void log(Context context, Level level, Category category, Type type, String className, String methodName, String message) {
        getInstance(context).logMessage(level, category, type, className, methodName, message);
    }


    public static void log(Context context, Level level, Category category, String className, String methodName, Throwable throwable) {
        getInstance(context).logThrowable(level, category, className, methodName, throwable);
    }


    public static void logException(Context context, Level level, Category category, String className, String methodName, Exception e) {
        getInstance(context).logThrowable(level, category, className, methodName, e);
    }


    /** Adds the calling thread and process to the message. */
    public static void logWithContext(Context context, Level level, Category category, Type type, String className, String methodName, String message) {
        getInstance(context).logMessage(level, category, type, className, methodName, message + " " + threadInfo());
    }


    public static void logExceptionWithContext(Context context, Level level, Category category, String className, String methodName, Exception e) {
        getInstance(context).logMessage(level, category, Type.EXCEPTION, className, methodName,
                                        Log.getStackTraceString(e) + " " + threadInfo());
    }


    public static void write(Context context, Level level, Category category, Type type, String className, String methodName, String message) {
        log(context, level, category, type, className, methodName, message);
    }


    public static void a(Context context, Level level, Category category, Type type, String className, String methodName, String message) {
        log(context, level, category, type, className, methodName, message);
    }


    // ---------------------------------------------------------------- instance entry points

    public void log(Level level, Category category, Type type, String className, String methodName, String message) {
        logMessage(level, category, type, className, methodName, message);
    }


    public void log(Level level, Category category, String className, String methodName, Exception e) {
        logThrowable(level, category, className, methodName, e);
    }


    public void logException(Level level, Category category, String className, String methodName, Exception e) {
        logThrowable(level, category, className, methodName, e);
    }


    public void write(Level level, Category category, Type type, String className, String methodName, String message) {
        logMessage(level, category, type, className, methodName, message);
    }


    public void a(Level level, Category category, Type type, String className, String methodName, String message) {
        logMessage(level, category, type, className, methodName, message);
    }


    /** A plain tagged message. */
    public void log(String tag, String message) {
        logMessage(Level.INFO, Category.DEFAULT, Type.DEFAULT, tag, "", message);
    }


    /** Records the outcome of a request to the given url. */
    public void log(String url, int method, boolean success) {
        logMessage(success ? Level.INFO : Level.ERROR, Category.NETWORK, Type.NETWORK, "Request", "method " + method,
                   url + (success ? " succeeded" : " failed"));
    }


    public void logMessage(Level level, Category category, Type type, String className, String methodName, String message) {
        if (level == null) level = Level.DEBUG;
        if (category == null) category = Category.DEFAULT;
        if (type == null) type = Type.DEFAULT;

        String source = className + "." + methodName;
        String content = "[" + type.name() + "] " + message;

        Log.println(toPriority(level), TAG, "[" + category.name() + "] " + source + ": " + content);

        if (Boolean.TRUE.equals(writing.get())) {
            return;
        }
        writing.set(Boolean.TRUE);
        try {
            if (level.ordinal() >= Preferences.getInstance(context).getLogLevel().ordinal()) {
                LogTable.getInstance().insertLog(context, category, source, level.name() + " " + content);
                appendToFile(level, category, source, content);
            }
        } catch (Exception e) {
            Log.e(TAG, "Logger could not store an entry", e);
        } finally {
            writing.set(Boolean.FALSE);
        }
    }


    /** Directory of the daily log files; their names contain "lorvivel". */
    public String getLogDirectory() {
        return context.getFilesDir().getAbsolutePath() + "/logs/";
    }


    private void logThrowable(Level level, Category category, String className, String methodName, Throwable throwable) {
        logMessage(level, category, Type.EXCEPTION, className, methodName, Log.getStackTraceString(throwable));
    }


    private synchronized void appendToFile(Level level, Category category, String source, String content) {
        File dir = new File(getLogDirectory());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
        FileWriter writer = null;
        try {
            writer = new FileWriter(new File(dir, "lorvivel_" + day + ".log"), true);
            writer.write(time + " " + level.name() + " [" + category.name() + "] " + source + ": " + content + "\n");
        } catch (IOException e) {
            Log.e(TAG, "Logger could not write to " + dir, e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }


    private static int toPriority(Level level) {
        switch (level) {
            case DEBUG:
                return Log.DEBUG;
            case INFO:
                return Log.INFO;
            case WARNING:
                return Log.WARN;
            case ERROR:
                return Log.ERROR;
            default:
                return Log.ASSERT;
        }
    }


    private static String threadInfo() {
        return "(thread " + Thread.currentThread().getName() + ", pid " + android.os.Process.myPid() + ")";
    }
}
