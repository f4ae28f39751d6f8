package com.lorvivel.android.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.lorvivel.android.database.DatabaseHandler;
import com.lorvivel.android.service.CommandService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import server.app.Await;
import server.sdk.Device;
import server.sdk.Uploads;

/** S16: the SDK's logs go to the log table and the daily file, and are uploaded by SendLogServiceCommand. */
@RunWith(RobolectricTestRunner.class)
public class SdkLogsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private boolean tableHas(String text) {
        try (Cursor c = DatabaseHandler.getInstance(app).query("logs", null, "content LIKE ?", new String[]{"%" + text + "%"},
                null, null, null, null)) {
            return c.getCount() > 0;
        }
    }

    // S16
    @Test
    public void logsAreStoredFromTheSetLevelAndUploaded() throws Exception {
        Device.signInNewUser();
        Logger.log(app, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, "SdkLogsTest", "run()", "below-level-s16");
        for (int i = 0; i < 205; i++) { // a burst: many rows share a millisecond
            Logger.log(app, Logger.Level.WARNING, Logger.Category.DEFAULT, Logger.Type.DEFAULT, "SdkLogsTest", "run()", "warning-s16 #" + i);
        }
        String file = new String(Files.readAllBytes(new File(Logger.getInstance(app).getLogDirectory(),
                "lorvivel_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".log").toPath()));
        assertTrue(file.contains("warning-s16 #204") && tableHas("warning-s16 #204"));
        assertFalse(file.contains("below-level-s16") || tableHas("below-level-s16"));

        Robolectric.buildService(CommandService.class, new Intent(app, CommandService.class)
                .putExtra("com.lorvivel.android.EXTRA_COMMAND", 62)).create().startCommand(0, 1);
        Await.until(() -> !tableHas("warning-s16"));
        String sent = Uploads.received("api/logging/debug_logs").toString();
        for (int i = 0; i < 205; i++) {
            assertTrue(sent.contains("warning-s16 #" + i + "\""));
        }
        // the upload's background thread ends once its task has run
        Await.until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("SendLogServiceCommand")));
    }
}
