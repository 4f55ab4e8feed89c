/*
 * Shows and removes a full-screen lock view as a system overlay window for the screen lock
 * service. handleIntent uses the KEY_ENABLE_LOCKSCREEN preference and a PREVIEW_LOCK action to
 * decide whether to add the view or ask the service to stop. unlock removes the view, plays the
 * unlock sound, fires the stored PendingIntent and may stop the service. A non-null windowManager
 * marks the overlay as shown, and DLS_ScreenLockService.isRunning is set and cleared alongside it.
 */
package com.sybenia.gesturelock.c;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.sybenia.gesturelock.R;
import com.sybenia.gesturelock.Service.DLS_LockStateService;
import com.sybenia.gesturelock.Service.DLS_ScreenLockService;
import com.sybenia.gesturelock.Utils.AppUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class LockOverlay implements LockHost {
    public static LockOverlay instance;
    private final Context context;
    private final DLS_ScreenLockService.ServiceCallback callback;
    private WindowManager windowManager;
    private WindowManager.LayoutParams overlayParams;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Reset on every handleIntent; unlock reads it to decide whether to broadcast DISABLED.
     */
    private boolean previewing = false;
    private SoundPool soundPool;
    private int soundId;
    private boolean soundEnabled = false;
    private PendingIntent pendingIntent;
    private View lockView;

    public LockOverlay(DLS_ScreenLockService.ServiceCallback callback) {
        this.soundId = -1;
        instance = this;
        this.context = callback.getContext();
        this.callback = callback;
        // Preferences are read in handleIntent, unlock and initSound, so the store is
        // initialised before any of them run.
        PreferenceStore.init(this.context.getApplicationContext());
    }

    /**
     * Reads KEY_ENABLE_SOUND, defaulting to true, and only then creates a one-stream SoundPool and
     * loads R.raw.sound; SoundPool.Builder exists from Lollipop, and older releases use the legacy
     * constructor on the music stream.
     */
    @SuppressLint("NewApi")
    private void initSound() {
        soundEnabled = PreferenceStore.getBoolean("KEY_ENABLE_SOUND", true);
        if (soundEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                soundPool = new SoundPool.Builder()
                        .setMaxStreams(1)
                        .build();
            } else {
                soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            }
            soundId = soundPool.load(context, R.raw.sound, 1);
        }
    }

    @SuppressLint("NewApi")
    private WindowManager.LayoutParams createLayoutParams(boolean showKeyguard) {
        // Above N_MR1, apps must use TYPE_APPLICATION_OVERLAY because TYPE_PHONE is no longer
        // allowed for them; older releases keep TYPE_PHONE.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            overlayParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 4718600, PixelFormat.TRANSLUCENT);
        } else {
            overlayParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PHONE, 4718600, PixelFormat.TRANSLUCENT);
        }
        // Assigns the flags field outright, so from here on it holds only the flag chosen by API
        // level.
        overlayParams.flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS : WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        layoutParams = overlayParams;
        return layoutParams;
    }

    private void playSound() {
        if (soundEnabled && soundPool != null) {
            soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
        }
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    @Override
    public void handleIntent(Intent intent) {
        // Cleared first so that a plain intent arriving after a preview is not treated as one.
        previewing = false;
        if (intent != null && intent.getAction() != null && intent.getAction().equals("PREVIEW_LOCK")) {
            previewing = true;
            // Previewing while the lock screen is disabled but the state service is running sends
            // ENABLED, and unlock later sends DISABLED.
            if (!PreferenceStore.getBoolean("KEY_ENABLE_LOCKSCREEN", false) && AppUtils.isServiceRunning(context, DLS_LockStateService.class)) {
                context.sendBroadcast(new Intent("ENABLED").setPackage(context.getPackageName()));
            }
        }
        if (PreferenceStore.getBoolean("KEY_ENABLE_LOCKSCREEN", false) || previewing) {

            // Keeps a second view from being added when intents repeat while the overlay is shown.
            if (windowManager == null) {
                DLS_ScreenLockService.isRunning = true;
                windowManager = (WindowManager) context.getApplicationContext().getSystemService("window");
                lockView = LockViewFactory.getInstance().createView(context, this);
                windowManager.addView(lockView, createLayoutParams(true));
                initSound();
            }
            return;
        }
        // Reached when the lock screen is disabled and this is not a preview, for example a null
        // intent with the preference false.
        callback.stopService();
    }

    @Override
    @SuppressLint("NewApi")
    public void unlock(boolean stopService) {
        if (windowManager != null) {
            if (lockView != null) {
                LockViewFactory.getInstance().releaseView();
                playSound();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // Clears the overlay's system UI flags and applies them to the view before it
                    // is removed.
                    layoutParams.systemUiVisibility = 0;
                    windowManager.updateViewLayout(lockView, layoutParams);
                }
                windowManager.removeView(lockView);
                // Pairs with the ENABLED broadcast sent when a preview began while the lock screen
                // was disabled.
                if (!PreferenceStore.getBoolean("KEY_ENABLE_LOCKSCREEN", false) && previewing) {
                    context.sendBroadcast(new Intent("DISABLED").setPackage(context.getPackageName()));
                }
                // On KitKat and later, the stored PendingIntent is fired once the overlay is gone;
                // a cancelled intent is only logged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && pendingIntent != null) {
                    try {
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                lockView = null;
            }
            // Cleared so the next handleIntent adds a fresh overlay.
            windowManager = null;
        }
        // Cleared even when no overlay was shown; the service is stopped only if this was
        // requested and a callback exists.
        DLS_ScreenLockService.isRunning = false;
        if (callback != null && stopService) {
            callback.stopService();
        }
    }
}
