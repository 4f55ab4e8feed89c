/*
 * Makes sure the lock-state service is running whenever a notification is posted, then checks on a
 * background thread whether the posting package has a launcher activity. Each post logs the
 * package and stores the application context in the static appContext field, which the nested task
 * reads later. It then resets the retry counter and builds a self-reposting runnable. The launcher
 * check is scheduled two seconds later, and its listener only logs. The connect and disconnect
 * callbacks publish this instance in NotificationAccess.service or clear it.
 */
package com.sybenia.gesturelock.Service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.sybenia.gesturelock.Utils.AppUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class DLS__NotificationService extends NotificationListenerService {
    private Runnable checkRunnable;
    private String logTag = "J_____NotificationService_New";
    /**
     * Set on every posted notification and read by LauncherCheckTask.isLauncherApp, so a task can
     * only run after at least one post has filled it.
     */
    public static Context appContext;
    private int retryCount = 0;
    private Handler handler = null;
    private int initialDelayMs =300;
    private int retryDelayMs = 100;
    private int maxRetries = 3;

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        Log.e(logTag + "_PACKAGE", packageName);
        appContext = getApplicationContext();
        // This check looks at DLS_ScreenLockService only to pick a log message; whether anything
        // is started depends on the DLS_LockStateService check below.
        Log.e("BootReceiver", AppUtils.isServiceRunning(appContext, DLS_ScreenLockService.class)
                ? "Fake Service Already Running.." : "Fake Service started..");

        if (AppUtils.isServiceRunning(appContext, DLS_LockStateService.class)) {
            Log.e("BootReceiver", "Fake Service Already Running..");
        } else {
            Log.e("BootReceiver", "Fake Service started..");
            // From Android O on, the platform restricts background starts through startService, so
            // the foreground variant is used there.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                appContext.startForegroundService(new Intent(appContext, DLS_LockStateService.class));
            } else {
                appContext.startService(new Intent(appContext, DLS_LockStateService.class));
            }
        }
        Log.e(logTag, "NOTIFICATION_ON");
        // Reset per notification, so each post gives checkRunnable a fresh budget of maxRetries
        // reposts.
        retryCount = 0;
        try {
            handler = new Handler();
            checkRunnable = new Runnable() {
                public void run() {
                    // With maxRetries 3, counts 0, 1 and 2 each repost after retryDelayMs (100
                    // ms); at 3 pending callbacks are removed and the chain stops.
                    if (retryCount >= maxRetries) {
                        if (handler != null) {
                            handler.removeCallbacks(checkRunnable);
                        }
                        return;
                    }
                    try {
                        handler.postDelayed(checkRunnable, retryDelayMs);
                        retryCount++;
                    } catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);
                    }
                }
            };

        } catch (Exception e) {
            Log.e(logTag, "Exception " + e);
        }
        LauncherCheckTask task = new LauncherCheckTask(packageName, new LauncherCheckTask.ResultListener() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    Log.e(logTag, "LAUNCHER_APP");
                }
                Log.e(logTag, "OTHER");
            }
        });
        // The no-argument Handler is bound to the calling thread's looper; a new task object is
        // made per notification because an AsyncTask instance can execute only once.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                task.execute();
            }
        }, 2000);


    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

    @Override
    public void onListenerConnected() {
        // Lets other code reach the connected listener; it is null again after disconnection.
        NotificationAccess.service = this;
    }

    @Override
    public void onListenerDisconnected() {
        NotificationAccess.service = null;
    }

    public static class LauncherCheckTask extends AsyncTask<String, Object, Boolean> {
        String packageName;
        ResultListener listener;

        public interface ResultListener {
            void onResult(boolean result);
        }

        public LauncherCheckTask(String pName, ResultListener listener) {
            this.packageName = pName;
            this.listener = listener;
        }

        /**
         * Matches the packageName given to the constructor, not the varargs, ignoring case; stops
         * at the first launcher activity of that package and returns false when none is found.
         */
        protected Boolean isLauncherApp(String... pname) {
            boolean result = false;
            PackageManager localPackageManager = appContext.getPackageManager();
            Intent intent = new Intent("android.intent.action.MAIN", null);
            intent.addCategory("android.intent.category.LAUNCHER");
            for (ResolveInfo resolveInfo : localPackageManager.queryIntentActivities(intent, PackageManager.GET_META_DATA)) {
                if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(packageName)) {
                    result = true;
                    break;
                }
            }
            return result;
        }

        /**
         * Called from onPostExecute, so the listener runs on the UI thread.
         */
        protected void deliverResult(Boolean result) {
            super.onPostExecute(result);
            listener.onResult(result);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            deliverResult(aBoolean);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            return isLauncherApp(strings);
        }
    }
}
