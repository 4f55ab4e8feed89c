/*
 * Static helpers shared across the app. They read and write int and string settings through the
 * Tray AppPreferences store, check permissions, overlay rights, running and accessibility services
 * and the default launcher, and give feedback by toast, vibration and debug log. The public static
 * fields hold state that every caller in the process shares, with no synchronization. Each
 * preference call opens a new AppPreferences on the given context, so nothing is cached in this
 * class.
 */
package com.sybenia.gesturelock.Utils;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import net.grandcentrix.tray.AppPreferences;

public class AppUtils {
    public static Bitmap galleryWallpaper;
    public static String previewVideoUrl;
    public static int cachedMode;
    public static Bitmap pickedWallpaper;
    public static String selectedVideoUrl;
    public static boolean serviceRunning;
    public static int wallpaperPosition;

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Returns null when the package is not installed or the lookup fails in any other way, so
     * callers must handle a missing icon.
     */
    public static Drawable getAppIcon(Context context, String pkg) {
        try {
            return context.getPackageManager().getApplicationIcon(pkg);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Counts as enabled only when the stored "ENABLE" value is exactly 1. An absent key reads as
     * 0, so nothing stored means disabled.
     */
    public static boolean isServiceEnabled(Context context) {
        return getStoredInt(context, "ENABLE", 0) == 1;
    }

    public static String getStoredString(Context context, String key, String defaultValue) {
        return new AppPreferences(context).getString(key, defaultValue);
    }

    /**
     * Matches on the fully qualified class name. From Android O, getRunningServices reports only
     * the caller's own services, so the check holds only for services of this app.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        for (ActivityManager.RunningServiceInfo runningServiceInfo : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void sendBroadcastAction(Context context, String str) {
        if (context != null) {
            context.sendBroadcast(new Intent(str));
        }
    }

    public static void showToast(Context context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * A null resolveActivity result throws inside the try, and that case also yields false.
     */
    public static boolean isDefaultHome(Context context, String pkg) {
        try {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            return context.getPackageManager().resolveActivity(intent, PackageManager.GET_META_DATA).activityInfo.packageName.equals(pkg);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A null context or a null permission name counts as granted and returns true.
     */
    public static boolean hasPermission(Context context, String str) {
        if (!(context == null || str == null)) {
            logDebug("checkSelfPermission");
            if (ContextCompat.checkSelfPermission(context, str) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void putStoredString(Context context, String key, String value) {
        new AppPreferences(context).put(key, value);
    }

    public static int getStoredInt(Context context, String key, int defaultValue) {
        return new AppPreferences(context).getInt(key, defaultValue);
    }

    public static boolean isAccessibilityServiceEnabled(Context context) {
        // The match is on a substring of the service id.
        for (AccessibilityServiceInfo serviceInfo : ((AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE)).getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)) {
            if (serviceInfo.getId().contains("com.sybenia.gesturelock/.Service.DLS_IphoneGesturesService")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when the audio service is unavailable or the ringer is silent or vibrate-only.
     * ScreenshotAnimator uses this to decide whether the shutter click plays.
     */
    public static boolean isRingerNormal(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public static void putStoredInt(Context context, String key, int value) {
        new AppPreferences(context).put(key, value);
    }

    /**
     * Defaults to 20 when no level is stored.
     */
    public static int getVibrateLevel(Context context) {
        return getStoredInt(context, "VIBRATE", 20);
    }

    /**
     * A duration of zero or less does nothing. From Android O a one-shot effect is used with
     * amplitude 10 on the platform's 1–255 scale. Earlier versions take only the duration in
     * milliseconds.
     */
    public static void vibrate(Context context, int duration) {
        if (duration > 0) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(duration, 10));
                } else {
                    vibrator.vibrate(duration);
                }
            }
        }
    }

    public static void logDebug(String str) {
        Log.d("BB_FPG", "john.doe : " + str);
    }

    /**
     * Before Android M, overlay rights are granted at install time, so the check returns true.
     */
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }
}
