/*
 * Lets an app using this SDK start or stop the core services, and lets it ask another installed
 * package's copy of this service for its login state, SDK version and staging flag. Start and stop
 * arrive as a boolean extra on a started intent. An AsyncTask reads that extra, and the change is
 * applied on the main thread. A cross-package query binds to the other package's service and sends
 * message 1 with a reply messenger. It then blocks its worker thread on a shared lock until the
 * remote side answers with message 2 or five seconds pass. The reply lands in a static field that
 * the waiting thread reads after it wakes.
 */
package com.lorvivel.android.coordinate;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.command.CoreManager;
import com.lorvivel.command.Preferences;
import com.lorvivel.command.SdkFlags;

public class CoordinatorService extends Service {

    /**
     * Created in onCreate and returned by onBind, so clients that bind here reach the handler
     * built there; it is also the replyTo of outgoing requests.
     */
    private Messenger messenger;
    private ServiceConnection serviceConnection;

    /**
     * Holds the latest remote reply; it is cleared before each request and filled by the message-2
     * handler, always under lock.
     */
    private static CoordinationInfo coordinationInfo;
    private static final Object lock = new Object();

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    public static void startCoordination(Context context) {
        Intent intent = new Intent(context, CoordinatorService.class);
        intent.putExtra("com.lorvivel.COORDINATION_ACTION", true);
        context.startService(intent);
    }

    public static void stopCoordination(Context context) {
        Intent intent = new Intent(context, CoordinatorService.class);
        intent.putExtra("com.lorvivel.COORDINATION_ACTION", false);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // message 1 requests the coordination info, message 2 carries the reply
        messenger = new Messenger(new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The Handler uses the no-argument constructor inside onCreate, so messages run on
                // the main looper; fetchCoordinationInfo therefore waits on its own thread, or the
                // reply could never be handled.
                if (msg.what == 1) {
                    Message reply = Message.obtain();
                    reply.what = 2;
                    CoordinationInfo coordinationInfo = new CoordinationInfo(getApplicationContext());
                    reply.setData(coordinationInfo.toBundle());
                    try {
                        msg.replyTo.send(reply);
                    } catch (RemoteException e) {
                        Logger.logExceptionWithContext(getApplicationContext(), Logger.Level.ERROR, Logger.Category.DEFAULT, getClass().getSimpleName(), "handleMessage()", e);
                        Logger.logWithContext(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.DEFAULT, getClass().getSimpleName(), "handleMessage()", "Failed replying with logged in status [" + getPackageName() + ", " + reply + "]");
                    }
                } else if (msg.what == 2) {
                    // Getting the lock succeeds while the fetching thread waits, because wait
                    // releases the monitor; notifyAll then wakes it to read coordinationInfo.
                    synchronized (lock) {
                        Bundle bundle = msg.getData();
                        coordinationInfo = new CoordinationInfo(bundle);
                        lock.notifyAll();
                    }
                }
            }
        });

        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Messenger remoteMessenger = new Messenger(service);

                Message message = Message.obtain();
                message.what = 1;
                message.replyTo = messenger;

                try {
                    remoteMessenger.send(message);
                } catch (RemoteException e) {
                    Logger.logExceptionWithContext(getApplicationContext(), Logger.Level.ERROR, Logger.Category.DEFAULT, getClass().getSimpleName(), "onServiceConnected()", e);
                    Logger.logWithContext(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.DEFAULT, getClass().getSimpleName(), "onServiceConnected()", "Failed requesting logged in status [" + getPackageName() + "]");
                }

                // The binding is dropped right after the single request is sent; the answer comes
                // back through messenger, not through this connection.
                getApplicationContext().unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        final Context context = getApplicationContext();

        // The info query runs on a fresh thread because fetchCoordinationInfo can block for up to
        // five seconds.
        if (intent != null && "com.lorvivel.ACTION_GET_APP_COORDINATION_INFO".equals(intent.getAction())
                && intent.hasExtra("com.lorvivel.EXTRA_PACKAGE_NAME")) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String packageName = intent.getStringExtra("com.lorvivel.EXTRA_PACKAGE_NAME");
                    fetchCoordinationInfo(context, packageName);
                }
            });
            thread.start();
        } else if (intent != null && intent.hasExtra("com.lorvivel.COORDINATION_ACTION")) {
            new AsyncTask<Intent, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Intent... params) {
                    boolean shouldStart = intent.getBooleanExtra("com.lorvivel.COORDINATION_ACTION", true);
                    Logger.logWithContext(context, Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.DEFAULT, getClass().getSimpleName(), "onStartCommand()", "Coordinator start [" + shouldStart + "]");
                    return shouldStart;
                }

                @Override
                protected void onPostExecute(Boolean shouldStart) {
                    // onPostExecute runs on the main thread; any exception thrown while starting
                    // or stopping services is printed and dropped.
                    try {
                        super.onPostExecute(shouldStart);
                        if (shouldStart != null) {
                            if (shouldStart) {
                                CoreManager.getInstance().startServices(context);
                            } else {
                                CoreManager.getInstance().stopServices(context);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.execute(intent);
        }
        // START_STICKY lets the system recreate the service after it is killed and deliver a null
        // intent, which both branches above check for.
        return START_STICKY;
    }

    /**
     * Returns local info when packageName is this app; otherwise it asks that package's
     * CoordinatorService. It returns null when context is null, the package is not installed, or
     * no reply arrives within 5000 ms.
     */
    private CoordinationInfo fetchCoordinationInfo(Context context, String packageName) {
        CoordinationInfo info = null;
        if (context != null) {
            if (context.getPackageName().equals(packageName)) {
                info = new CoordinationInfo(context);
            } else {
                Context targetPackageContext;
                try {
                    targetPackageContext = context.createPackageContext(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return info;
                }

                try {
                    synchronized (lock) {
                        // Cleared first so that a reply left over from an earlier request is not
                        // taken as the answer to this one.
                        coordinationInfo = null;
                        // Intent(Context, Class) takes its package from targetPackageContext, so
                        // this names the same class inside the other package.
                        Intent fullIntent = new Intent(targetPackageContext, CoordinatorService.class);
                        context.bindService(fullIntent, serviceConnection, BIND_AUTO_CREATE);
                        // The lock is held from clearing the field through bindService until wait
                        // releases it, so the reply handler cannot store a value before the wait
                        // begins.
                        lock.wait(5 * 1000);
                    }
                } catch (InterruptedException e) {
                    // interrupted while waiting for the remote reply
                }
                // Still null on timeout, because the field was cleared and no message 2 arrived.
                info = coordinationInfo;
            }
        }

        return info;
    }

    /**
     * A snapshot of login state, SDK version and staging flag, built either from this process or
     * from a received Bundle; the Bundle constructor and toBundle share the same three keys.
     */
    private class CoordinationInfo {

        private boolean loggedIn;
        private String version;
        private boolean staging;

        CoordinationInfo(Context context) {
            loggedIn = checkLoggedIn(context);
            version = DeviceUtils.getSdkVersionName();
            staging = SdkFlags.isStaging;
        }

        public CoordinationInfo(Bundle data) {
            // A Bundle without these keys yields false, null and false.
            loggedIn = data.getBoolean("com.lorvivel.COORDINATION_INFO_IS_LOGGED_IN");
            version = data.getString("com.lorvivel.KEY_COORDINATION_INFO_VERSION");
            staging = data.getBoolean("com.lorvivel.KEY_COORDINATION_INFO_IS_STAGING", false);
        }

        public boolean isLoggedIn() {
            return loggedIn;
        }

        public String getVersion() {
            return version;
        }

        public Bundle toBundle() {
            Bundle data = new Bundle();
            data.putBoolean("com.lorvivel.COORDINATION_INFO_IS_LOGGED_IN", isLoggedIn());
            data.putString("com.lorvivel.KEY_COORDINATION_INFO_VERSION", getVersion());
            data.putBoolean("com.lorvivel.KEY_COORDINATION_INFO_IS_STAGING", SdkFlags.isStaging);
            return data;
        }

        @Override
        public String toString() {
            return "isLoggedIn: " + loggedIn + ", version: " + version + ", isStaging: " + staging;
        }

        private boolean checkLoggedIn(Context context) {
            return Preferences.getInstance(context).getAccessToken() != null;
        }
    }
}
