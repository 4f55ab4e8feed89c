/*
 * Inflates the lock layout on each createView call and wires it from the stored settings. The
 * background is the theme video, else the picked bitmap, else a built-in image by index.
 * StatusPanel fills in the rest of the content, and either a gesture listener or a swipe listener
 * calls host.unlock(true). The single instance keeps the context and root view between createView
 * and releaseView, so releaseView must follow createView to unregister the time receiver with the
 * same context. PreferenceStore.init must have run first, since every flag is read through it.
 */
package com.sybenia.gesturelock.c;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.sybenia.gesturelock.R;
import com.sybenia.gesturelock.Ui.DLS_GestureLockActivity;
import com.sybenia.gesturelock.Ui.DLS_WallpaperActivity;
import com.sybenia.gesturelock.Utils.AppUtils;
import com.sybenia.gesturelock.Utils.LockPreferences;
import com.sybenia.gesturelock.View.DLS_ServiceLayout;
import com.sybenia.gesturelock.View.SwipeTouchListener;

/**
 * Builds the lock screen view: background, clock, battery and notifications, and the swipe or
 * gesture that unlocks it.
 */
public class LockViewFactory {
    private static LockViewFactory instance;
    /**
     * Context of the last createView call, reused by releaseView to unregister StatusPanel's time
     * receiver.
     */
    private Context context;
    private DLS_ServiceLayout serviceLayout;

    public static LockViewFactory getInstance() {
        if (instance == null) {
            instance = new LockViewFactory();
        }
        return instance;
    }

    public View createView(final Context context, final LockHost host) {
        this.context = context;
        serviceLayout = (DLS_ServiceLayout) LayoutInflater.from(context).inflate(R.layout.dls_lock_screen, null);
        // The theme video when the live wallpaper is on, else a picked picture, else the chosen
        // built-in background.
        String videoPath = new LockPreferences(context).getThemeVideoPath();
        ImageView background = (ImageView) serviceLayout.findViewById(R.id.lock_background);
        // Both conditions are needed: with the flag on but no stored theme path, the picture
        // branches are used.
        if (PreferenceStore.getBoolean("KEY_SHOW_LIVEWALLPAPER", false) && videoPath != null) {
            VideoView video = (VideoView) serviceLayout.findViewById(R.id.lock_video);
            video.setVisibility(View.VISIBLE);
            video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Set each time the player is prepared, so the video repeats instead of
                    // stopping at its end.
                    mp.setLooping(true);
                }
            });
            video.setVideoURI(Uri.parse(videoPath));
            video.start();
        } else if (AppUtils.pickedWallpaper != null) {
            background.setImageBitmap(AppUtils.pickedWallpaper);
        } else {
            // The stored index goes straight into backgroundIds, so it must stay below that
            // array's length; with nothing stored it is 0, the first background.
            background.setImageResource(DLS_WallpaperActivity.backgroundIds[PreferenceStore.getInt("KEY_INDEX_WALLPAPER", 0)]);
        }
        StatusPanel.instance.populate(context, serviceLayout);

        // With the gesture lock on, only the saved gesture drawn on the screen unlocks; otherwise
        // a swipe up does.
        GestureOverlayView gestureView = (GestureOverlayView) serviceLayout.findViewById(R.id.gesture_unlock);
        // The gesture check also needs a saved gesture, so turning the option on before one is set
        // keeps the swipe unlock.
        if (PreferenceStore.getBoolean("ENABLE_GESTURE", false) && DLS_GestureLockActivity.hasSavedGesture(context)) {
            gestureView.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
                @Override
                public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                    // Each drawing reloads the library from file; a non-matching drawing does
                    // nothing, so the user can keep trying.
                    if (DLS_GestureLockActivity.matchesSavedGesture(context, gesture)) {
                        host.unlock(true);
                    }
                }
            });
        } else {
            // A disabled overlay lets the touches through to the swipe listener.
            gestureView.setEnabled(false);
            // Listens on the root layout, which receives the touches the disabled overlay passes
            // on.
            serviceLayout.setOnTouchListener(new SwipeTouchListener(context) {
                @Override
                public void onSwipeUp() {
                    host.unlock(true);
                }

                @Override
                public void onSwipeUpShort() {
                    // A short swipe up unlocks just as a full one does.
                    host.unlock(true);
                }
            });
        }
        return serviceLayout;
    }

    public void releaseView() {
        // Uses the context stored by createView, then drops the factory's reference to the view.
        StatusPanel.instance.unregisterTimeReceiver(context);
        serviceLayout = null;
    }
}
