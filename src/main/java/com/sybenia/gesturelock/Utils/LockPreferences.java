/*
 * Persists lock settings, such as the pincode, recovery key, theme video path, gallery picture and
 * on/off flags, in the private shared-preferences file named "Location". A single editor, obtained
 * in the constructor, is shared by every setter. Each setter commits at once, so its write reaches
 * disk synchronously on the calling thread. Getters read straight from the preferences and return
 * null for unset strings and false for unset flags.
 */
package com.sybenia.gesturelock.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class LockPreferences {
    private static String logTag = "d";
    Context context;
    SharedPreferences.Editor editor;
    int mode = Context.MODE_PRIVATE;
    public SharedPreferences prefs;
    /**
     * The key names are public, non-final fields, so reassigning one on an instance makes that
     * instance read and write a different entry.
     */
    public String imeiKey = "imei";
    public String phoneKey = "phone";
    public String passwordKey = "password";
    public String lockKey = "lock";
    public String lockPasscodeKey = "lockPasscode";
    public String lockPatternKey = "lockPattern";
    public String lockImageKey = "lockimg";
    public String pincodeKey = "pincode";
    public String themeVideoPathKey = "theme_video_path";
    public String confirmPincodeKey = "confirm_pincode";
    public String confirmPatternKey = "confirm_pattern";
    public String patternKey = "pattern";
    public String galleryPicKey = "gallery_pic";
    public boolean defaultFlag = false;
    public String autostartStateKey = "autostart_state";
    public String floatingStateKey = "floating_state";
    public String waitStateKey = "wait_state";
    public String firstStateKey = "first_state";
    public String recoveryKeyName = "recovery_key";
    public String liveWallpaperKey = "live_wallpaper";
    public String floatingWindowKey = "floating_window";

    /**
     * The editor is kept for the life of the object. Because all setters share it, any value put
     * without a commit would be written by the next setter's commit.
     */
    public LockPreferences(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences("Location", mode);
        editor = prefs.edit();

    }

    /**
     * commit reports whether the write succeeded, and the setters here discard that result.
     */
    public void setFirstState(String state){
        editor.putString(firstStateKey,state);
        editor.commit();
    }
    public void setAutostartState(boolean state) {
        editor.putBoolean(autostartStateKey, state);
        editor.commit();
    }
    public boolean isAutostartState() {
        return prefs.getBoolean(autostartStateKey, false);
    }
    public void setRecoveryKey(String recoveryKey) {
        editor.putString(recoveryKeyName, recoveryKey);
        editor.commit();
    }
    public void setFloatingState(boolean state) {
        editor.putBoolean(floatingStateKey, state);
        editor.commit();
    }
    public boolean isFloatingState() {
        return prefs.getBoolean(floatingStateKey, false);
    }
    /**
     * Returns null until setFirstState has stored a value.
     */
    public String getFirstState(){
        return prefs.getString(firstStateKey,null);
    }

    public void setPincode(String pincode) {
        editor.putString(pincodeKey, pincode);
        editor.commit();
    }
    public void setWaitState(boolean state) {
        editor.putBoolean(waitStateKey, state);
        editor.commit();
    }
    /**
     * Returns null until setRecoveryKey has stored a value.
     */
    public String getRecoveryKey() {
        return prefs.getString(recoveryKeyName, null);
    }
    public void setThemeVideoPath(String video_path) {
        editor.putString(themeVideoPathKey, video_path);
        editor.commit();
    }
    public void setLiveWallpaper(boolean flag) {
        editor.putBoolean(liveWallpaperKey, flag);
        editor.commit();
    }
    public void setGalleryPic(String path) {
        editor.putString(galleryPicKey, path);
        editor.commit();
    }
    public void setFloatingWindow(boolean flag) {
        editor.putBoolean(floatingWindowKey, flag);
        editor.commit();
    }
    public boolean isLiveWallpaper() {
        return prefs.getBoolean(liveWallpaperKey, false);
    }
    public boolean isFloatingWindow() {
        return prefs.getBoolean(floatingWindowKey, false);
    }
    public String getPincode() {
        return prefs.getString(pincodeKey, null);
    }
    public String getThemeVideoPath() {
        return prefs.getString(themeVideoPathKey, null);
    }
}
