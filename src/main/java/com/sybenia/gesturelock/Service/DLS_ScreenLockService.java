/*
 * Foreground service that keeps a lock overlay available. It registers DLS_LockScreenReceiver for
 * screen on and off, and on Android O and later runs in the foreground with an empty notification.
 * Each start intent is passed to a LockOverlay, which gets a ServiceHost so it can stop the
 * service and read the application context. onDestroy unlocks and unregisters and then sends a
 * "YouWillNeverKillMe" broadcast. onTaskRemoved sends the same broadcast and sets an alarm that
 * starts the service again one second later.
 */
package com.sybenia.gesturelock.Service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.sybenia.gesturelock.c.LockHost;
import com.sybenia.gesturelock.c.LockOverlay;
import com.sybenia.gesturelock.reciver.DLS_LockScreenReceiver;

import java.util.Calendar;

public class DLS_ScreenLockService  extends Service {
    /**
     * Public and static so other classes can read it; the only assignment shown sets it to false
     * in onDestroy.
     */
    public static boolean isRunning = false;
    WindowManager windowManager;
    private BroadcastReceiver screenReceiver;
    private LayoutParams overlayParams;
    private LockHost lockController;
    private BroadcastReceiver lockScreenReceiver;
    /**
     * Passed to every LockOverlay created, so the overlay reaches the service only through
     * ServiceCallback.
     */
    private final ServiceCallback callback = new ServiceHost(this);


    private void initOverlay() {
        // Versions above N_MR1, meaning Android O and later, must use TYPE_APPLICATION_OVERLAY;
        // older versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            overlayParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, LayoutParams.TYPE_APPLICATION_OVERLAY, 4718600, PixelFormat.TRANSLUCENT);
        } else {
            overlayParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, LayoutParams.TYPE_PHONE, 4718600, PixelFormat.TRANSLUCENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This assignment replaces the flags given to the constructor instead of adding to
            // them.
            overlayParams.flags = LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
        } else {
            overlayParams.flags = LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        if (windowManager == null) {
            windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;

    }

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_ON");    // 화면 켜짐
        filter.addAction("android.intent.action.SCREEN_OFF");   // 화면 꺼짐
        filter.setPriority(999);                                // 높은 우선 순위
        // Screen on and off broadcasts are only delivered to receivers registered at run time,
        // which is why this one is registered here.
        lockScreenReceiver = new DLS_LockScreenReceiver();
        registerReceiver(lockScreenReceiver, filter);

        // From Android O, a service started in the foreground must call startForeground; the
        // notification uses channel_1 and ID 1 and has empty texts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager;
            String CHANNEL_ID = "channel_1";
            String channelName = "Channel human readable title";
            NotificationChannel chan = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
            Notification notification = notificationBuilder.setContentTitle("").setContentText("").build();
            startForeground(1, notification);
        }

        lockController = new LockOverlay(callback);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Covers a start command that arrives with no controller, so handleIntent always has one.
        if (lockController == null) {
            lockController = new LockOverlay(callback);
        }
        // With START_STICKY, a restart after the process is killed delivers a null intent here, so
        // LockOverlay receives null in that case.
        lockController.handleIntent(intent);
        initOverlay();
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            stopForeground(true);
        }
        if (lockController != null) {
            // Passing false to unlock is what this service uses when the overlay is removed on
            // shutdown.
            lockController.unlock(false);
            lockController = null;
        }
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        super.onDestroy();
        // This receiver was registered in onCreate, so it is removed here on every shutdown.
        unregisterReceiver(lockScreenReceiver);
        // This broadcast is sent on both shutdown paths; its receiver is declared elsewhere.
        sendBroadcast(new Intent("YouWillNeverKillMe"));

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // When the task is removed from recents, an alarm set one second ahead starts this service
        // again through a PendingIntent.
        Intent restartServiceIntent = new Intent(getApplicationContext(), DLS_ScreenLockService.class);
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 0, restartServiceIntent, 0);
        AlarmManager alarmService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, 1);

        alarmService.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), restartServicePendingIntent);
        Toast.makeText(getApplicationContext(), "Start Alarm Service", Toast.LENGTH_SHORT).show();
        sendBroadcast(new Intent("YouWillNeverKillMe"));
    }

    /**
     * Lets LockOverlay stop the service and get a context without depending on the service class.
     */
    public interface ServiceCallback {
        void stopService();
        Context getContext();
    }

    public static class ServiceHost implements ServiceCallback {
        final DLS_ScreenLockService service;

        ServiceHost(DLS_ScreenLockService service) {
            this.service = service;
        }

        @Override
        public void stopService() {
            // stopSelf leads to onDestroy, which unlocks and clears lockController.
            service.stopSelf();
        }

        @Override
        public Context getContext() {
            return service.getApplicationContext();
        }
    }
}
