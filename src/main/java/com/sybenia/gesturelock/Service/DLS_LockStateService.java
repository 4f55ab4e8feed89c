/*
 * Holds a screen on/off receiver for as long as the service runs. onCreate registers one
 * DLS_LockScreenReceiver for both actions, and onDestroy unregisters that same instance, so the
 * field must keep it between the two calls. On Android O and later, onCreate also creates a
 * notification channel and calls startForeground. Android requires that call after
 * DLS_LockScreenReceiver starts the service with startForegroundService.
 */
package com.sybenia.gesturelock.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.sybenia.gesturelock.reciver.DLS_LockScreenReceiver;

/**
 * Foreground service that keeps DLS_LockScreenReceiver registered for screen off/on while the
 * lock screen is enabled.
 */
public class DLS_LockStateService extends Service {
    private BroadcastReceiver lockScreenReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Null refuses binding, so the service runs only while started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        lockScreenReceiver = new DLS_LockScreenReceiver();
        // Screen on and off broadcasts reach only receivers registered at runtime, so this
        // registration lasts only while the service is alive.
        registerReceiver(lockScreenReceiver, filter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "channel_1";
            NotificationChannel chan = new NotificationChannel(CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(chan);
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID).setContentTitle("").setContentText("").build();
            // On O and later a service started with startForegroundService is stopped if it does
            // not call startForeground soon; the notification id must not be zero.
            startForeground(1, notification);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the exact object registered in onCreate.
        unregisterReceiver(lockScreenReceiver);
        super.onDestroy();
    }
}
