/*
 * Reads KEY_ENABLE_LOCKSCREEN again on every broadcast. Screen off starts DLS_ScreenLockService.
 * Boot or the ENABLED action starts DLS_LockStateService, which keeps this receiver registered for
 * screen events. DISABLED stops that service. Other actions are ignored.
 */
package com.sybenia.gesturelock.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.sybenia.gesturelock.Service.DLS_LockStateService;
import com.sybenia.gesturelock.Service.DLS_ScreenLockService;
import com.sybenia.gesturelock.c.PreferenceStore;

/**
 * Shows the lock screen when the screen goes off, and starts or stops DLS_LockStateService on
 * boot and when the lock screen is switched on or off.
 */
public class DLS_LockScreenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiver may run in a new process, so the store is set up before every read; the
        // application context outlives this call.
        PreferenceStore.init(context.getApplicationContext());
        String action = intent.getAction();
        boolean lockEnabled = PreferenceStore.getBoolean("KEY_ENABLE_LOCKSCREEN", false);
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            if (lockEnabled) {
                context.startService(new Intent(context, DLS_ScreenLockService.class));
            }
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action) || "ENABLED".equals(action)) {
            if (lockEnabled) {
                Intent service = new Intent(context, DLS_LockStateService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From O, startService from the background is refused; startForegroundService
                    // works because DLS_LockStateService calls startForeground.
                    context.startForegroundService(service);
                } else {
                    context.startService(service);
                }
            }
        } else if ("DISABLED".equals(action)) {
            // Stops the service whatever the stored flag says.
            context.stopService(new Intent(context, DLS_LockStateService.class));
        }
    }
}
