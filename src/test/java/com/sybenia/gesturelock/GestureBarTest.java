/*
 * Drives the gesture bar of DLS_IphoneGesturesService under Robolectric by sending touches to its
 * overlay window and checking how the service responds. Each test starts from a connected service
 * with overlay permission granted, and the bar is the first view in the shadow window manager.
 * doGesture turns a gesture index into a down, move and up sequence on that window. A setting
 * reaches the service in two steps: a value is stored through AppUtils, then a broadcast tells the
 * service to reread it, and the main looper must idle before the effect shows. Results are read
 * back as global actions, media key events or started activities.
 */
package com.sybenia.gesturelock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.view.*;
import android.view.accessibility.AccessibilityEvent;

import com.sybenia.gesturelock.Service.DLS_IphoneGesturesService;
import com.sybenia.gesturelock.Ui.DLS_OpenAppActivity;
import com.sybenia.gesturelock.Utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GestureBarTest {
    // Per gesture of doGesture(0..8): action key, "open app" key, slot.
    static final String[] KEYS = {"SWIPE_UP", "SWIPE_LEFT", "SWIPE_RIGHT", "UP_DOWN", "LEFT_DOWN", "RIGHT_DOWN", "UP_HOLD", "LEFT_HOLD", "RIGHT_HOLD"};
    /**
     * Indexed like KEYS: APP_KEYS[g] holds the package that gesture g opens when its stored action
     * is 12, so entry 5 is the one read for RIGHT_DOWN.
     */
    static final String[] APP_KEYS = {"SWIPE_UP_APP", "SWIPE_LEFT_APP", "SWIPE_RIGHT_APP", "UP_DOWN_APP", "LEFT_DOWN_APP", "FAST_SWIPE_APP", "UP_HOLD_APP", "LEFT_HOLD_APP", "RIGHT_HOLD_APP"};
    static final int[] SLOTS = {0, 1, 2, 3, 4, 5, 7, 8, 9};

    private final Context app = RuntimeEnvironment.getApplication();
    private DLS_IphoneGesturesService service;

    @Before
    public void connect() throws Exception {
        // Set before onServiceConnected runs, because connecting is what adds the bar and every
        // helper below reads windows().get(0).
        ShadowSettings.setCanDrawOverlays(true);
        service = Robolectric.buildService(DLS_IphoneGesturesService.class).create().get();
        // onServiceConnected is protected in AccessibilityService, so it is called by reflection
        // as the system would call it after binding; the first test shows this adds exactly one
        // window.
        Method connected = DLS_IphoneGesturesService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service);
    }

    private void put(String key, int value) {
        AppUtils.putStoredInt(app, key, value);
    }

    /**
     * Global action ids in call order, as the Robolectric shadow records them: 1 back, 2 home, 3
     * recents, 4 notifications, 5 quick settings, 6 power dialog, 7 split screen.
     */
    private List<Integer> actions() {
        return shadowOf(service).getGlobalActionsPerformed();
    }

    /**
     * Pops the oldest started activity not yet read, or returns null when none was started since
     * the last call.
     */
    private Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * get(0) throws on an empty list, so this only works while the bar is shown, not after ENABLE
     * is stored as 0.
     */
    private View bar() {
        return windows().get(0);
    }

    /**
     * Positions are offsets from a fixed start at (300, 300). Event times stay 0, and the hold is
     * made by advancing the looper instead.
     */
    private void touch(int action, float dx, float dy) {
        bar().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 300 + dx, 300 + dy, 0));
    }

    // 0 up, 1 left, 2 right (long swipes), 3-5 the same short, 6-8 the same held.
    private void doGesture(int g) {
        int dir = g % 3;
        // Left and right move 150 px sideways and only 10 px up, while up moves 150 px straight
        // up.
        float dx = dir == 1 ? -150 : dir == 2 ? 150 : 0;
        // Long vs short is judged by the vertical travel at lift against navi_height (48 px here).
        float upY = g >= 3 && g < 6 ? (dir == 0 ? -20 : 0) : -100;
        // Worked from upY: g = 4 (short left) lifts at dy 0, with no vertical travel; g = 3 (short
        // up) lifts at dy -20, which is 20 px; g = 0 or g = 6 lifts at dy -100, which is more than
        // 48, so those count as long.
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        touch(MotionEvent.ACTION_MOVE, dx, dir == 0 ? -150 : -10);
        if (g >= 6) {
            // Advancing the looper 600 ms between the move and the lift lets any delayed callback
            // posted during the touch run while the finger is still down.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        touch(MotionEvent.ACTION_UP, dx, upY);
    }

    private void storeAndSend(String key, int value, String action) {
        put(key, value);
        // The action is the fixed prefix plus a short name such as "color" or "size"; idle() then
        // delivers the broadcast to the service's receiver on the main looper.
        app.sendBroadcast(new Intent("bluebee.iphonexgestures." + action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void barAtBottomAndWithNothingStoredSwipeUpAndLeftGoHome() {
        // Masking keeps only the vertical part of the gravity, so the horizontal placement does
        // not affect the check.
        assertEquals(1, windows().size());
        assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) bar().getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
        // With nothing stored, up (0) and long left (1) each give home and the other seven
        // gestures give nothing, so the list ends as two entries of 2.
        doGesture(0);
        assertEquals(Arrays.asList(2), actions()); // home
        for (int g = 1; g < 9; g++) {
            doGesture(g);
        }
        assertEquals(Arrays.asList(2, 2), actions());
    }

    @Test
    public void eachGestureRunsItsStoredAction() {
        // back, recents, power menu, notifications, quick settings, split screen, home, back, recents
        int[] actions = {2, 3, 8, 9, 10, 13, 1, 2, 3};
        for (int g = 0; g < 9; g++) {
            put(KEYS[g], actions[g]);
            doGesture(g);
        }
        // Stored codes are not global action ids: code 2 gives action 1 (back), 1 gives 2 (home),
        // 8 gives 6, 9 gives 4, 10 gives 5 and 13 gives 7, while 3 gives 3.
        assertEquals(Arrays.asList(1, 3, 6, 4, 5, 7, 2, 1, 3), actions());

        // Codes 6 and 7 dispatch media keys through AudioManager rather than a global action: 6
        // sends next and 7 sends previous.
        put("SWIPE_UP", 6);
        put("SWIPE_RIGHT", 7);
        doGesture(0);
        doGesture(2);
        List<KeyEvent> keys = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getDispatchedMediaKeyEvents();
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, keys.get(0).getKeyCode());
        assertEquals(KeyEvent.KEYCODE_MEDIA_PREVIOUS, keys.get(1).getKeyCode());

        // Previous app: the one before the last, as recorded from window events of installed activities.
        AppPickerTest.installApp("com.example.mail", "Mail");
        AppPickerTest.installApp("com.example.maps", "Maps");
        // cls.substring(0, 4) gives the package tail "mail" or "maps". The expected launch is
        // mail.Main, the entry before maps.Main, so mail.Dialog is not taken as the latest entry.
        for (String cls : new String[]{"mail.Main", "maps.Main", "mail.Dialog"}) {
            AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            e.setPackageName("com.example." + cls.substring(0, 4));
            e.setClassName("com.example." + cls);
            service.onAccessibilityEvent(e);
        }
        // Code 14 opens the previous app recorded from the events above.
        put("SWIPE_RIGHT", 14);
        doGesture(2);
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Main"), next().getComponent());
    }

    @Test
    public void openAppLaunchesTheAppStoredForTheGestureAndNothingWhenEmptyOrGone() {
        for (int g = 0; g < 9; g++) {
            String pkg = "com.example.app" + g;
            AppPickerTest.installApp(pkg, "App " + g);
            // Code 12 opens an app. The gesture starts DLS_OpenAppActivity, and creating that
            // activity starts the package stored under APP_KEYS[g].
            put(KEYS[g], 12);
            AppUtils.putStoredString(app, APP_KEYS[g], pkg);
            doGesture(g);
            Intent trampoline = next();
            assertEquals(DLS_OpenAppActivity.class.getName(), trampoline.getComponent().getClassName());
            Robolectric.buildActivity(DLS_OpenAppActivity.class, trampoline).create();
            assertEquals(pkg, next().getComponent().getPackageName());
            // The same trampoline intent is reused, so the package is read from the store at
            // create time: an empty string (even g) or a package that is not installed (odd g)
            // must start nothing.
            AppUtils.putStoredString(app, APP_KEYS[g], g % 2 == 0 ? "" : "com.example.gone");
            Robolectric.buildActivity(DLS_OpenAppActivity.class, trampoline).create().resume();
            assertNull(next());
        }
    }

    @Test
    public void settingBroadcastsChangeTheBar() {
        View home = bar().findViewById(R.id.home);
        storeAndSend("COLOR", 0xFF00FF00, "color");
        assertEquals(0xFF00FF00, ((GradientDrawable) home.getBackground()).getColor().getDefaultColor());
        // WIDTH has no broadcast of its own; the "size" broadcast after it makes the service read
        // both. Worked: WIDTH 50 and HEIGHT 0 give 160 px, the full navi_width, and 24 px, half of
        // navi_height, because 1 dp is 1 px at mdpi.
        put("WIDTH", 50);
        storeAndSend("HEIGHT", 0, "size");
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) bar().getLayoutParams();
        assertEquals(160, lp.width); // navi_width 160dp, navi_height 48dp, at mdpi
        assertEquals(24, lp.height);
        // KEYBOARD goes through the same "size" action, and a value of 1 adds
        // FLAG_ALT_FOCUSABLE_IM to the bar's window flags.
        storeAndSend("KEYBOARD", 1, "size");
        lp = (WindowManager.LayoutParams) bar().getLayoutParams();
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM) != 0);
        // INVISIBLE only hides the home view; the window stays added.
        storeAndSend("INVISIBLE", 1, "invisible");
        assertEquals(View.INVISIBLE, home.getVisibility());
        // ENABLE 0 removes the bar window entirely, and ENABLE 1 adds it back.
        storeAndSend("ENABLE", 0, "enable");
        assertEquals(0, windows().size());
        storeAndSend("ENABLE", 1, "enable");
        assertEquals(1, windows().size());
    }
}
