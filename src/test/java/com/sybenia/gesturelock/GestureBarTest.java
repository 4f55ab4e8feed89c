package com.sybenia.gesturelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.sybenia.gesturelock.Service.DLS_IphoneGesturesService;
import com.sybenia.gesturelock.Ui.DLS_OpenAppActivity;
import com.sybenia.gesturelock.Utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GestureBarTest {
    // Gesture keys in the order of the gestures performed by doGesture(0..8), with their "open app" keys and slots.
    static final String[] KEYS = {"SWIPE_UP", "SWIPE_LEFT", "SWIPE_RIGHT", "UP_DOWN", "LEFT_DOWN", "RIGHT_DOWN", "UP_HOLD", "LEFT_HOLD", "RIGHT_HOLD"};
    static final String[] APP_KEYS = {"SWIPE_UP_APP", "SWIPE_LEFT_APP", "SWIPE_RIGHT_APP", "UP_DOWN_APP", "LEFT_DOWN_APP", "FAST_SWIPE_APP", "UP_HOLD_APP", "LEFT_HOLD_APP", "RIGHT_HOLD_APP"};
    static final int[] SLOTS = {0, 1, 2, 3, 4, 5, 7, 8, 9};
    static final Integer HOME = AccessibilityService.GLOBAL_ACTION_HOME;

    private Context app;
    private DLS_IphoneGesturesService service;
    private WindowManager wm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        service = Robolectric.buildService(DLS_IphoneGesturesService.class).create().get();
        Method connected = DLS_IphoneGesturesService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service);
        wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private View bar() {
        return windows().get(0);
    }

    private void touch(int action, float x, float y) {
        bar().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** 0 up, 1 left, 2 right (long swipes), 3-5 the same short, 6-8 the same held. */
    private void doGesture(int g) {
        int dir = g % 3;
        float dx = dir == 1 ? -150 : dir == 2 ? 150 : 0;
        float moveY = dir == 0 ? -150 : -10;
        // Long vs short is judged by the vertical travel at lift against navi_height (48 px here).
        float upY = g >= 3 && g < 6 ? (dir == 0 ? -20 : 0) : -100;
        touch(MotionEvent.ACTION_DOWN, 300, 300);
        touch(MotionEvent.ACTION_MOVE, 300 + dx, 300 + moveY);
        if (g >= 6) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        touch(MotionEvent.ACTION_UP, 300 + dx, 300 + upY);
    }

    private List<Integer> globalActions() {
        return shadowOf(service).getGlobalActionsPerformed();
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void windowEvent(String pkg, String cls) {
        AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        e.setPackageName(pkg);
        e.setClassName(cls);
        service.onAccessibilityEvent(e);
    }

    @Test
    public void barAtBottomAndSwipeUpGoesHome() {
        assertEquals(1, windows().size());
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) bar().getLayoutParams();
        assertEquals(android.view.Gravity.BOTTOM, lp.gravity & android.view.Gravity.VERTICAL_GRAVITY_MASK);
        doGesture(0);
        assertEquals(Arrays.asList(HOME), globalActions());
    }

    @Test
    public void defaultsFollowTheSettingsScreen() {
        // Nothing stored: swipe up and swipe left run Home, the rest nothing.
        for (int g = 0; g < 9; g++) {
            doGesture(g);
        }
        assertEquals(Arrays.asList(HOME, HOME), globalActions());
    }

    @Test
    public void eachGestureRunsItsStoredAction() {
        // back, recents, power menu, notifications, quick settings, split screen, home, back, recents
        int[] actions = {2, 3, 8, 9, 10, 13, 1, 2, 3};
        for (int g = 0; g < 9; g++) {
            AppUtils.putStoredInt(app, KEYS[g], actions[g]);
            doGesture(g);
        }
        assertEquals(Arrays.asList(1, 3, 6, 4, 5, 7, 2, 1, 3), globalActions());
    }

    @Test
    public void mediaAndVolumeActions() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        AppUtils.putStoredInt(app, "SWIPE_UP", 6);
        AppUtils.putStoredInt(app, "SWIPE_RIGHT", 7);
        doGesture(0);
        doGesture(2);
        List<KeyEvent> keys = shadowOf(audio).getDispatchedMediaKeyEvents();
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, keys.get(0).getKeyCode());
        assertEquals(KeyEvent.KEYCODE_MEDIA_PREVIOUS, keys.get(1).getKeyCode());
        // Volume up and down: the framework's adjustVolume has no shadow to read back; they must run.
        AppUtils.putStoredInt(app, "SWIPE_LEFT", 4);
        doGesture(1);
        AppUtils.putStoredInt(app, "SWIPE_LEFT", 5);
        doGesture(1);
    }

    @Test
    public void openAppLaunchesTheAppStoredForEachGesture() {
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        for (int g = 0; g < 9; g++) {
            String pkg = "com.example.app" + g;
            AppPickerTest.installApp(pkg, "App " + g);
            AppUtils.putStoredInt(app, KEYS[g], 12);
            AppUtils.putStoredString(app, APP_KEYS[g], pkg);
            doGesture(g);
            Intent trampoline = shadowApp.getNextStartedActivity();
            assertEquals(DLS_OpenAppActivity.class.getName(), trampoline.getComponent().getClassName());
            assertEquals(SLOTS[g], trampoline.getIntExtra("SET_APP", -1));
            Robolectric.buildActivity(DLS_OpenAppActivity.class, trampoline).create();
            assertEquals(pkg, shadowApp.getNextStartedActivity().getComponent().getPackageName());
        }
    }

    @Test
    public void openAppWithEmptyOrUninstalledAppOpensNothing() {
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        for (int g = 0; g < 9; g++) {
            AppUtils.putStoredString(app, APP_KEYS[g], g % 2 == 0 ? "" : "com.example.gone");
            Intent intent = new Intent(app, DLS_OpenAppActivity.class).putExtra("SET_APP", SLOTS[g]);
            Robolectric.buildActivity(DLS_OpenAppActivity.class, intent).create().resume();
            assertNull(shadowApp.getNextStartedActivity());
        }
    }

    @Test
    public void previousAppGoesBackToTheAppBeforeTheLastOne() {
        AppPickerTest.installApp("com.example.mail", "Mail");
        AppPickerTest.installApp("com.example.maps", "Maps");
        windowEvent("com.example.mail", "com.example.mail.Main");
        windowEvent("com.example.maps", "com.example.maps.Main");
        // Not an installed activity (a dialog or view): not recorded.
        windowEvent("com.example.mail", "android.app.Dialog");
        AppUtils.putStoredInt(app, "SWIPE_RIGHT", 14);
        doGesture(2);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Main"), started.getComponent());
    }

    @Test
    public void settingBroadcastsChangeTheBar() {
        View home = bar().findViewById(R.id.home);
        AppUtils.putStoredInt(app, "COLOR", 0xFF00FF00);
        broadcast("bluebee.iphonexgestures.color");
        assertEquals(0xFF00FF00, ((GradientDrawable) home.getBackground()).getColor().getDefaultColor());

        int naviWidth = (int) app.getResources().getDimension(R.dimen.navi_width);
        int naviHeight = (int) app.getResources().getDimension(R.dimen.navi_height);
        AppUtils.putStoredInt(app, "WIDTH", 50);
        AppUtils.putStoredInt(app, "HEIGHT", 0);
        broadcast("bluebee.iphonexgestures.size");
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) bar().getLayoutParams();
        assertEquals(naviWidth, lp.width);
        assertEquals(naviHeight / 2, lp.height);
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        AppUtils.putStoredInt(app, "KEYBOARD", 1);
        broadcast("bluebee.iphonexgestures.size");
        lp = (WindowManager.LayoutParams) bar().getLayoutParams();
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM) != 0);
        assertFalse((lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        AppUtils.putStoredInt(app, "INVISIBLE", 1);
        broadcast("bluebee.iphonexgestures.invisible");
        assertEquals(View.INVISIBLE, home.getVisibility());

        AppUtils.putStoredInt(app, "ENABLE", 0);
        broadcast("bluebee.iphonexgestures.enable");
        assertEquals(0, windows().size());
        AppUtils.putStoredInt(app, "ENABLE", 1);
        broadcast("bluebee.iphonexgestures.enable");
        assertEquals(1, windows().size());
    }
}
