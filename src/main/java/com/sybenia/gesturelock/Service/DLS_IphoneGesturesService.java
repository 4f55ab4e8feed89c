/*
 * Accessibility service that places a bar at the bottom centre of the screen and runs a stored
 * action for each gesture made on it: swipe, short swipe or long press to the left, right or up.
 * Window-state events record the last and the previous foreground app, skipping the launcher and
 * system UI, and action 14 uses them to switch between apps. A receiver registered in onCreate
 * listens for "bluebee.iphonexgestures.*" broadcasts and re-reads size, keyboard, color,
 * visibility and enable settings. windowManager is only set in onServiceConnected, so the
 * initHomeBar call made from onCreate inflates a bar it cannot attach. The later call from
 * onServiceConnected inflates a new bar and adds it to the window.
 */
package com.sybenia.gesturelock.Service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RelativeLayout;

import com.sybenia.gesturelock.R;
import com.sybenia.gesturelock.Ui.DLS_OpenAppActivity;
import com.sybenia.gesturelock.Utils.AppUtils;
import com.sybenia.gesturelock.View.SwipeTouchListener;

import java.lang.ref.WeakReference;

public class DLS_IphoneGesturesService extends AccessibilityService {
    /**
     * Set to the service itself in onCreate and cleared in onDestroy; most methods check it first,
     * so work that arrives after destruction is ignored.
     */
    private Context appContext;
    /**
     * Lets onDestroy unregister the receiver only when registration really happened.
     */
    private boolean receiverRegistered;
    private BroadcastReceiver settingsReceiver = new SettingsReceiver();
    private RelativeLayout homeBar;
    private RelativeLayout homeView;
    private WindowManager windowManager;

    /**
     * A static Handler holding a WeakReference, so a pending delayed message does not keep a
     * destroyed service reachable.
     */
    private final LaunchHandler launchHandler = new LaunchHandler(this);


    class SettingsReceiver extends BroadcastReceiver {
        SettingsReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("pref", "on receive ");
            if (context != null && intent != null && intent.getAction() != null) {
                String action = intent.getAction().toString();
                // Size and keyboard both feed createLayoutParams, so either one rebuilds the
                // window params through refreshOverlay.
                if (action.equals("bluebee.iphonexgestures.size") || action.equals("bluebee.iphonexgestures.keyboard")) {
                    refreshOverlay();
                } else if (action.equals("bluebee.iphonexgestures.color")) {
                    updateBackground();
                } else if (action.equals("bluebee.iphonexgestures.invisible")) {
                    updateVisibility();
                } else if (action.equals("bluebee.iphonexgestures.enable")) {
                    // The current enabled state, not the intent, decides whether the bar is
                    // attached or removed.
                    if (AppUtils.isServiceEnabled(appContext)) {
                        Log.e("pref", "addViewDoubletap");
                        showHomeBar();
                    } else {
                        Log.e("pref", "removeViewDoubleTap");
                        hideHomeBar();
                    }
                }
            }
        }
    }

    private static class LaunchHandler extends Handler {
        private final WeakReference<DLS_IphoneGesturesService> serviceRef;

        public LaunchHandler(DLS_IphoneGesturesService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            DLS_IphoneGesturesService service = serviceRef.get();
            // Message 2 is the only one sent, by action 14 after it opens recents while the
            // launcher is in front.
            if (service != null && msg.what == 2) {
                // Reopen the last recorded activity, falling back to the package's launch intent
                try {
                    // Before any app is recorded, both names are empty strings. Starting the
                    // component then throws, and the fallback finds no launch intent.
                    ComponentName cn = new ComponentName(service.lastPackageName, service.lastClassName);
                    Intent launchApp = new Intent();
                    launchApp.setComponent(cn);
                    launchApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    service.startActivity(launchApp);
                } catch (Exception e) {
                    Intent launchIntent = service.getPackageManager()
                            .getLaunchIntentForPackage(service.lastPackageName);
                    if (launchIntent != null) {
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        service.startActivity(launchIntent);
                    }
                }
            }
        }
    }



    // Event/state tracking
    private String lastClassName = "";
    private String lastPackageName = "";
    /**
     * Hold the app that was in front before lastPackageName, which is the target of action 14.
     */
    private String previousClassName = "";
    private String previousPackageName = "";
    /**
     * Updated for every event that has both names, even when nothing is recorded, so it can be the
     * launcher or system UI.
     */
    private String currentPackage = "";


    /**
     * True only while homeBar is added to the window manager; showHomeBar and hideHomeBar check
     * and flip it so the view is never added or removed twice.
     */
    private boolean viewAttached = false;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (appContext != null) {
            if (event != null) {
                if (event.getPackageName() != null && event.getClassName() != null) {
                    currentPackage = event.getPackageName().toString();
                    String className = event.getClassName().toString();
                    // getActivityInfo throws for a class that is not an activity, so events from
                    // dialogs or views of a package are not recorded.
                    if (isActivityInstalled(new ComponentName(currentPackage, className))) {
                        if (isActivityInstalled(new ComponentName(currentPackage, className))) {
                            // A second activity of the same app does not shift the history.
                            // Example: A, then B, then another screen of B leaves last = B's first
                            // activity and previous = A.
                            if (!lastPackageName.equals(currentPackage)) {
                                boolean isHome = AppUtils.isDefaultHome(this, currentPackage);
                                // The launcher and system UI never replace the recorded apps, so
                                // going home keeps the last app available for action 14.
                                if (!isHome) {
                                        if (!currentPackage.equals("com.android.systemui")) {
                                            // Remember the previous app before recording the new one
                                                previousPackageName = lastPackageName;
                                                previousClassName = lastClassName;
                                                lastPackageName = currentPackage;
                                                lastClassName = className;

                                        }
                                    }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate() {
        this.appContext = this;
        Log.e("pref", "onCreate: IphoneGestureService ");

        IntentFilter filter = new IntentFilter();
        filter.addAction("bluebee.iphonexgestures.color");
        filter.addAction("bluebee.iphonexgestures.invisible");
        filter.addAction("bluebee.iphonexgestures.enable");
        filter.addAction("bluebee.iphonexgestures.keyboard");
        filter.addAction("bluebee.iphonexgestures.size");
        Log.e("pref", "onCreate: IphoneGestureService out IF");
        if (settingsReceiver != null && filter != null) {
            Log.e("pref", "onCreate: IphoneGestureService in IF");
            registerReceiver(settingsReceiver, filter);
            receiverRegistered = true;
        }
        // windowManager is still null here, so this call inflates the bar but cannot add it to the
        // window.
        initHomeBar();
    }

    private boolean isActivityInstalled(ComponentName name) {
        try {
            return getPackageManager().getActivityInfo(name, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    private void initHomeBar (){
        // Inflated with no parent; the window params given to addView decide the root's size.
        this.homeBar = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.home_bar, null);
        this.homeBar.setOnTouchListener(new SwipeTouchListener(this) {
            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                // The second argument is the gesture's slot for the open-app screen of action 12:
                // up 0, left 1, right 2, short up 3, short left 4, short right 5, hold up 7, hold
                // left 8, hold right 9. openSettingsApp uses slot 6.
                runGestureAction(AppUtils.getStoredInt(appContext, "SWIPE_LEFT", 1), 1);
            }

            @Override
            public void onSwipeUp() {
                super.onSwipeUp();
                // Swipe up and swipe left default to action 1, as the settings screen shows; every
                // other gesture defaults to 0, which does nothing.
                runGestureAction(AppUtils.getStoredInt(appContext, "SWIPE_UP", 1), 0);
            }

            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                runGestureAction(AppUtils.getStoredInt(appContext, "SWIPE_RIGHT",0), 2);
            }
            @Override
            public void onSwipeLeftShort() {
                super.onSwipeLeftShort();
                runGestureAction(AppUtils.getStoredInt(appContext, "LEFT_DOWN", 0), 4);
            }

            @Override
            public void onSwipeRightShort() {
                super.onSwipeRightShort();
                runGestureAction(AppUtils.getStoredInt(appContext, "RIGHT_DOWN", 0), 5);
            }

            @Override
            public void onSwipeUpShort() {
                super.onSwipeUpShort();
                runGestureAction(AppUtils.getStoredInt(appContext, "UP_DOWN", 0), 3);
            }

            @Override
            public void onLongPressLeft() {
                super.onLongPressLeft();
                runGestureAction(AppUtils.getStoredInt(appContext, "LEFT_HOLD", 0), 8);
            }

            @Override
            public void onLongPressRight() {
                super.onLongPressRight();
                runGestureAction(AppUtils.getStoredInt(appContext, "RIGHT_HOLD", 0), 9);
            }

            @Override
            public void onLongPressUp() {
                super.onLongPressUp();
                runGestureAction(AppUtils.getStoredInt(appContext, "UP_HOLD", 0), 7);
            }
        });
        // homeView is the inner pill that gets colored, sized and hidden, while homeBar is the
        // window root that carries the touch listener.
        this.homeView = (RelativeLayout) this.homeBar.findViewById(R.id.home);
        android.util.Log.e("pref", "createViewDoubleTap");
        showHomeBar();

    }

    /**
     * Maps a stored action code to a system action, and only nonzero codes vibrate. Example:
     * SWIPE_RIGHT stored as 2 vibrates and then sends Back. Codes 0 and any value above 14 do
     * nothing.
     */
    private void runGestureAction(int action, int appSlot) {
        if (action > 0) {
            AppUtils.vibrate(this, AppUtils.getVibrateLevel(this));
        }
        switch (action) {
            case 1:
                performGlobalAction(GLOBAL_ACTION_HOME);
                return;
            case 2:
                performGlobalAction(GLOBAL_ACTION_BACK);
                return;
            case 3:
                performGlobalAction(GLOBAL_ACTION_RECENTS);
                return;
            case 4:
                volumeUp();
                return;
            case 5:
                volumeDown();
                return;
            case 6:
                skipNext();
                return;
            case 7:
                skipPrevious();
                return;
            case 8:
                performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
                return;
            case 9:
                performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
                return;
            case 10:
                performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
                return;
            case 11:
                openSettingsApp();
                return;
            case 12:
                // Passes the gesture's slot as SET_APP, so the activity knows which gesture's app
                // to open or choose.
                Intent intent = new Intent(this, DLS_OpenAppActivity.class);
                if (intent != null) {
                    intent.putExtra("SET_APP", appSlot);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return;
                }
                return;
            case 13:
                performGlobalAction(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
                return;
            case 14:
                // The name fields start as empty strings and are never set to null, so in practice
                // this check only tests appContext.
                if (previousPackageName != null && previousClassName != null && appContext != null) {
                    // Tests currentPackage, the package of the latest event, rather than the
                    // recorded app.
                    boolean isHome = AppUtils.isDefaultHome(this, currentPackage);
                    if (!isHome) {
                        try {
                            // In an app, this switches directly to the previous app, falling back
                            // to its launch intent if the exact activity cannot be started.
                            ComponentName cn = new ComponentName(previousPackageName, previousClassName);
                            Intent launchApp = new Intent();
                            launchApp.setComponent(cn);
                            launchApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(launchApp);
                        } catch (Exception exception) {
                            Intent launchIntent = appContext.getPackageManager().getLaunchIntentForPackage(previousPackageName);
                            if (launchIntent != null) {
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(launchIntent);
                            }
                        }
                    } else {
                        // On the launcher, this opens recents and then relaunches the last
                        // recorded app after 50 ms; hasMessages stops repeated gestures from
                        // queueing more than one relaunch.
                        performGlobalAction(GLOBAL_ACTION_RECENTS);
                        // Reopen the last recorded app shortly after going home
                        if (launchHandler != null && !launchHandler.hasMessages(2)) {
                            launchHandler.sendEmptyMessageDelayed(2, 50L);
                        }
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void updateVisibility() {
        Log.e("pref", "befor IF makeInvisible");
        if (this.homeView != null && this.appContext != null) {
            int visibility = AppUtils.getStoredInt(this.appContext, "INVISIBLE", 0);
            // Only the inner pill is hidden, so homeBar keeps its window and still takes gestures.
            // A stored 1 gives an invisible but working bar.
            this.homeView.setVisibility(visibility == 1 ? View.INVISIBLE : View.VISIBLE);
            Log.e("pref", "in IF makeInvisible");
        }
        Log.e("pref", "after IF makeInvisible");
    }

    private void updateLayoutSize() {
        if (appContext != null && homeView != null) {
            ViewGroup.LayoutParams relativeLayoutParams = homeView.getLayoutParams();
            // Example: the default HEIGHT of 25 gives 75 × navi_height / 400, a quarter of the
            // window height that createLayoutParams computes with / 100.
            float newHeight = (AppUtils.getStoredInt(appContext, "HEIGHT", 25) + 50) * getResources().getDimension(R.dimen.navi_height) / 400.0f;
            relativeLayoutParams.height = (int) newHeight;
            // The width matches the window's: the default 25 gives 75 / 100 of navi_width. These
            // params are not applied to the view here.
            relativeLayoutParams.width = (int) ((AppUtils.getStoredInt(appContext, "WIDTH", 25) + 50) * getResources().getDimension(R.dimen.navi_width) / 100.0f);

            // Rounded background
            updateBackground();
        }
    }

    private void updateBackground() {
        if (appContext != null && homeView != null) {
            // The color is stored as a packed ARGB int and defaults to the black color resource.
            int color = AppUtils.getStoredInt(appContext, "COLOR", appContext.getResources().getColor(R.color.black));
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(color);
            // The corner radius is 15 pixels, not dp, so on screen it shrinks as density rises.
            shape.setCornerRadius(15f);
            homeView.setBackground(shape);
        }
    }

    private void refreshOverlay() {
        // The window layout is only updated while the bar is attached and overlays are allowed;
        // updateLayoutSize runs in every case.
        if (viewAttached && homeBar != null && windowManager != null) {
            if (windowManager != null && AppUtils.canDrawOverlays(this)) {
                windowManager.updateViewLayout(homeBar, createLayoutParams());
            }
        }
        updateLayoutSize();
    }

    private WindowManager.LayoutParams createLayoutParams() {
        // Returns null once onDestroy has cleared appContext.
        if (appContext == null) {
            return null;
        }

        // Calculate width and height based on user preferences
        int baseWidth = (int) getResources().getDimension(R.dimen.navi_width);
        int sizePercent = AppUtils.getStoredInt(appContext, "WIDTH", 25);
        // Integer arithmetic. Example: a baseWidth of 400 px with the default 25 gives 400 × 75 /
        // 100 = 300 px, and a stored 0 gives half the base width.
        int width = baseWidth * (sizePercent + 50) / 100;

        int baseHeight = (int) getResources().getDimension(R.dimen.navi_height);
        int heightPercent = AppUtils.getStoredInt(appContext, "HEIGHT", 25);
        int height = baseHeight * (heightPercent + 50) / 100;


        // Overlay window type
        int layerType = AppUtils.isOreoOrLater() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        // Set layout flags
        int keyboard = AppUtils.getStoredInt(appContext, "KEYBOARD", 0);
        int layoutFlags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // A KEYBOARD value of 1 adds FLAG_ALT_FOCUSABLE_IM, which changes how the non-focusable
        // bar is placed relative to the soft keyboard. Any other value requests FLAG_FULLSCREEN
        // instead.
        if (keyboard == 1) {
            layoutFlags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        } else {
            layoutFlags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        // Create the layout params
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                width, height,
                layerType,
                layoutFlags,
                PixelFormat.TRANSLUCENT
        );
        // Set the gravity for the overlay
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        return params;
    }

    public void showHomeBar() {
        // Needs windowManager, which is set in onServiceConnected, and the overlay permission;
        // otherwise nothing is added, but visibility is still applied.
        if (!viewAttached && homeBar != null && windowManager != null) {
            if (windowManager != null && AppUtils.canDrawOverlays(this)) {
                windowManager.addView(homeBar, createLayoutParams());
                // Runs before viewAttached is set, so it skips updateViewLayout and only resizes
                // and recolors homeView.
                refreshOverlay();
                viewAttached = true;
            }
        }
        Log.e("pref", "addViewDoubleTap");
        updateVisibility();
    }

    // Function to hide the home bar view.
    public void hideHomeBar() {
        if (viewAttached && homeBar != null && windowManager != null) {
            // Removing the view does not discard homeBar, so showHomeBar can add the same view
            // again later.
            windowManager.removeView(homeBar);
            viewAttached = false;
        }
    }

    private void openSettingsApp() {
        Intent intent = new Intent(this, DLS_OpenAppActivity.class);
        if (intent != null) {
            // Slot 6 is not used by any gesture, so the activity can tell this request apart from
            // the per-gesture app slots.
            intent.putExtra("SET_APP", 6);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void skipPrevious() {
        AudioManager audio = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        // Only a key-down event is dispatched to the active media session.
        if (audio != null && event != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            audio.dispatchMediaKeyEvent(event);
        }
    }

    private void skipNext() {
        KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
        AudioManager audio = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (audio != null && downEvent != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            audio.dispatchMediaKeyEvent(downEvent);
        }
    }

    private void volumeUp() {
        AudioManager audio = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            // ADJUST_SAME with FLAG_SHOW_UI only shows the music volume panel; the next call
            // raises whichever stream the system picks and plays a sound.
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
            audio.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
        }
    }

    private void volumeDown() {

        AudioManager audio = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
            audio.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
        }
    }

    @Override
    public void onInterrupt() {
    }


    @Override
    public void onDestroy() {
        android.util.Log.e("pref", "onDestroy: ");
        // Removes the bar while windowManager is still set, before appContext is cleared.
        hideHomeBar();
        appContext = null;
        if (settingsReceiver != null && this.receiverRegistered) {
            // Unregistering happens before super.onDestroy so no settings broadcast reaches the
            // destroyed service.
            unregisterReceiver(this.settingsReceiver);
            this.receiverRegistered = false;
        }
        hideHomeBar();
        super.onDestroy();
    }

    @Override
    protected void onServiceConnected() {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // Only window-state changes are delivered, and they drive the app tracking in
        // onAccessibilityEvent.
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        info.flags = AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS;
        this.setServiceInfo(info);
        // Set before initHomeBar, so this second call can attach the newly inflated bar.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        initHomeBar();

    }

}
