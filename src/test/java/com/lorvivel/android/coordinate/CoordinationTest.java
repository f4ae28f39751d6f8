package com.lorvivel.android.coordinate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.lorvivel.command.CoreManager;
import com.lorvivel.command.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.app.Await;
import server.sdk.Device;

/** S17: the coordinator starts and stops the SDK's services and answers another SDK app with this app's state. */
@RunWith(RobolectricTestRunner.class)
public class CoordinationTest {

    private static boolean scheduled(JobScheduler scheduler, int id) {
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getId() == id) return true;
        }
        return false;
    }

    /** Runs the started services until the SDK's data-sync job (id 45) is or is no longer scheduled. */
    private static void awaitJob(JobScheduler scheduler, boolean scheduled) {
        Device.until(() -> scheduled(scheduler, 45) == scheduled);
    }

    /** Leaves no signed-in SDK singletons to the tests that follow. */
    @After
    public void tearDown() {
        Device.freshProcess();
    }

    // S17
    @Test
    public void coordinatorStartsStopsAndAnswers() throws Exception {
        Device.start();
        Context app = RuntimeEnvironment.getApplication();
        Preferences.getInstance(app).setAccessToken("sdk-token");
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        CoreManager.getInstance().startCoordinator(app);
        awaitJob(scheduler, true);

        // Another app carrying the SDK binds to this app's coordinator and asks for its state.
        CoordinatorService service = Robolectric.buildService(CoordinatorService.class).create().get();
        List<Message> replies = new ArrayList<>();
        Message ask = Message.obtain(null, 1);
        ask.replyTo = new Messenger(new Handler(Looper.getMainLooper(), msg -> replies.add(Message.obtain(msg))));
        new Messenger(service.onBind(new Intent(app, CoordinatorService.class))).send(ask);
        Await.until(() -> !replies.isEmpty());
        assertEquals(2, replies.get(0).what);
        assertTrue(replies.get(0).getData().getBoolean("com.lorvivel.COORDINATION_INFO_IS_LOGGED_IN"));
        assertEquals("4.4.1", replies.get(0).getData().getString("com.lorvivel.KEY_COORDINATION_INFO_VERSION"));

        CoreManager.getInstance().stopCoordinator(app);
        awaitJob(scheduler, false);
    }
}
