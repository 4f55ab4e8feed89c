/*
 * Covers the lock screen. DLS_LockStateService reacts to screen-off by starting
 * DLS_ScreenLockService, which shows a DLS_ServiceLayout window unless the lock screen is off and
 * the start is not a preview. LockOverlay.instance is the object that unlocks that window. Tests
 * start the lock service with an explicit action, find its window among the window manager's
 * views, and drive it with interpolated finger strokes; the same helper serves swipe-up unlocking,
 * gesture drawing and swiping notifications away. Settings come from PreferenceStore, which is
 * initialised per test. Notification content comes from the shadow of DLS__NotificationService
 * once its listener connects.
 */
package com.sybenia.gesturelock;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.sybenia.gesturelock.Service.DLS_LockStateService;
import com.sybenia.gesturelock.Service.DLS_ScreenLockService;
import com.sybenia.gesturelock.Service.DLS__NotificationService;
import com.sybenia.gesturelock.Service.NotificationAccess;
import com.sybenia.gesturelock.Ui.DLS_SecureActivity;
import com.sybenia.gesturelock.Ui.DLS_WallpaperActivity;
import com.sybenia.gesturelock.Utils.AppUtils;
import com.sybenia.gesturelock.Utils.LockPreferences;
import com.sybenia.gesturelock.View.DLS_ServiceLayout;
import com.sybenia.gesturelock.c.LockOverlay;
import com.sybenia.gesturelock.c.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    // Drawings of one gesture differ a little, as a hand's do.
    private static final float[] Z = {50, 50, 250, 50, 50, 250, 250, 250};
    /**
     * Z2 and Z3 trace the same Z as Z, each corner moved by up to 20 px, so a drawing only has to
     * be close to unlock.
     */
    private static final float[] Z2 = {60, 55, 265, 50, 55, 240, 270, 260};
    private static final float[] Z3 = {45, 60, 240, 45, 60, 255, 245, 240};
    /**
     * Nine points about 100 px around (150, 150), ending where the stroke starts.
     */
    private static final float[] CIRCLE = {150, 50, 220, 80, 250, 150, 220, 220, 150, 250, 80, 220, 50, 150, 80, 80, 150, 50};
    /**
     * A single stroke 200 px straight up at x 160.
     */
    private static final float[] UP = {160, 400, 160, 200};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PreferenceStore.init(app);
        // Static fields outlive a single test in the same run, so the picked wallpaper and the
        // service held by NotificationAccess are cleared here.
        AppUtils.pickedWallpaper = null;
        ReflectionHelpers.setStaticField(NotificationAccess.class, "service", null);
    }

    private Intent broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling runs the receivers on the main looper. The result is null when the broadcast
        // started no service.
        shadowOf(getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    /** Runs the lock service for this start as the system would. */
    private ServiceController<DLS_ScreenLockService> lock(String action) {
        // The action is null for an ordinary lock and "PREVIEW_LOCK" for a preview; the two differ
        // when the lock screen is off.
        Intent intent = new Intent(app, DLS_ScreenLockService.class).setAction(action);
        ServiceController<DLS_ScreenLockService> c = Robolectric.buildService(DLS_ScreenLockService.class, intent);
        // Flags 0 and start id 1, as the first start the system would deliver.
        c.create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
        return c;
    }

    /** The lock views in the window manager (activity windows left out). */
    private List<View> shown() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = new ArrayList<>();
        for (View v : wm.getViews()) {
            if (v instanceof DLS_ServiceLayout) views.add(v);
        }
        return views;
    }

    /** One finger stroke through the given x,y corners, then time for what follows it. */
    private static void stroke(View target, float... xy) {
        // Each event gets a new time 10 ms after the last, so a delayed callback sees a stroke
        // that took real time.
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        // The condition i + 3 < length keeps a next point available for each segment, and each
        // segment gets 10 moves at k/10 of the way. Worked: UP has one segment, so it makes moves
        // at y 380, 360, down to 200 over 100 ms, then the lift.
        for (int i = 0; i + 3 < xy.length; i += 2) {
            for (int k = 1; k <= 10; k++) {
                target.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE,
                        xy[i] + (xy[i + 2] - xy[i]) * k / 10f, xy[i + 1] + (xy[i + 3] - xy[i + 1]) * k / 10f, 0));
            }
        }
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        // One second of looper time lets callbacks posted with delays of up to a second after the
        // lift run before the test checks.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Bitmap icon(View row) {
        // The cast expects a BitmapDrawable; the tests rely on this both for rows with a large
        // icon and for rows without one.
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.notification_icon)).getDrawable()).getBitmap();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void screenOffShowsTheLockOnlyWhenItIsOnAndPreviewAlways() {
        // The state service is only created, never started. Creating it is enough for screen-off
        // to reach the lock.
        ServiceController<DLS_LockStateService> state = Robolectric.buildService(DLS_LockStateService.class).create();
        // The lock screen is off by default, so screen-off starts nothing.
        assertNull(broadcast(Intent.ACTION_SCREEN_OFF));
        PreferenceStore.putBoolean("KEY_ENABLE_LOCKSCREEN", true);
        Intent start = broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(DLS_ScreenLockService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(DLS_ScreenLockService.class, start).create().startCommand(0, 1);
        assertEquals(1, shown().size());
        // Unlocking removes the window, so later counts start again from zero.
        LockOverlay.instance.unlock(true);

        PreferenceStore.putBoolean("KEY_ENABLE_LOCKSCREEN", false);
        // With the lock screen off, a plain start adds no window and stops itself; PREVIEW_LOCK
        // still shows the lock.
        ServiceController<DLS_ScreenLockService> off = lock(null);
        assertTrue(shown().isEmpty());
        assertTrue(shadowOf(off.get()).isStoppedBySelf());
        lock("PREVIEW_LOCK");
        assertEquals(1, shown().size());
        state.destroy();
        // With KEY_ENABLE_LOCKSCREEN still false and the state service destroyed, screen-off
        // starts nothing.
        assertNull(broadcast(Intent.ACTION_SCREEN_OFF));
    }

    /**
     * Native graphics mode makes drawing produce real pixels, which the small-icon colour check
     * below reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lockViewShowsClockBatteryWallpaperAndNotificationsThatSwipeAway() {
        // Clock style 1 shows the time without a date view; wallpaper 3 selects backgroundIds[3].
        PreferenceStore.putInt("KEY_INDEX_CLOCK", 1);
        PreferenceStore.putInt("KEY_INDEX_WALLPAPER", 3);
        DLS__NotificationService listener = Robolectric.buildService(DLS__NotificationService.class).create().get();
        String[][] notes = {{"Mail", "Two new"}, {"Chat", "Hi"}, {"News", "Today"}};
        // Chat carries a large icon (an Icon since Android 6); all three a small one (a shape drawable).
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        for (int i = 0; i < notes.length; i++) {
            shadowOf(listener).addActiveNotification("a.pkg", i, new Notification.Builder(app, "c").setSmallIcon(R.drawable.dls_battery)
                    .setLargeIcon(i == 1 ? photo : null).setContentTitle(notes[i][0]).setContentText(notes[i][1]).build());
        }
        // Called by hand, as the system would call it after binding. The lock then lists the three
        // notifications in posting order: Mail, Chat, News.
        listener.onListenerConnected();
        // The times before and after bound the moment the clock is formatted, so crossing a minute
        // boundary during the lock cannot fail the check.
        Date before = new Date();
        lock("PREVIEW_LOCK");
        Date after = new Date();
        View view = shown().get(0);

        View clock = ((ViewGroup) view.findViewById(R.id.frame_clock_container)).getChildAt(0);
        String time = text(clock, R.id.clock_time);
        assertTrue(time, time.equals(DateFormat.getTimeFormat(app).format(before)) || time.equals(DateFormat.getTimeFormat(app).format(after)));
        assertNull(clock.findViewById(R.id.clock_date));
        assertEquals(DLS_WallpaperActivity.backgroundIds[3], shadowOf(((ImageView) view.findViewById(R.id.lock_background)).getDrawable()).getCreatedFromResId());
        // An intent with level 57 and no scale extra shows as "57%".
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57));
        shadowOf(getMainLooper()).idle();
        assertEquals("57%", text(view, R.id.tbattery_value));

        ListView list = (ListView) ((ViewGroup) view.findViewById(R.id.list_view)).getChildAt(0);
        assertEquals(3, list.getChildCount());
        View row = list.getChildAt(1);
        assertEquals("Chat", text(row, R.id.notification_title));
        // The Chat row shows its large icon, with the same pixels as the bitmap given to the
        // builder.
        assertTrue(icon(row).sameAs(photo));
        Bitmap small = icon(list.getChildAt(0));
        // Mail has no large icon, so its row shows the small shape icon drawn into a bitmap, and
        // its centre pixel is compared with the shape's fill.
        assertEquals(Color.parseColor("#FF4CAF50"), small.getPixel(small.getWidth() / 2, small.getHeight() / 2));
        // A 200 px stroke to the right, 10 px below the Chat row's top, swipes that row away. The
        // other two keep their order and their text.
        stroke(list, 20, row.getTop() + 10, 220, row.getTop() + 10);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        assertEquals("Mail", text(list.getChildAt(0), R.id.notification_title));
        assertEquals("Two new", text(list.getChildAt(0), R.id.notification_text));
        assertEquals("News", text(list.getChildAt(1), R.id.notification_title));
        assertEquals("Today", text(list.getChildAt(1), R.id.notification_text));
    }

    @Test
    public void liveWallpaperPlaysTheThemeVideoWithoutBattery() {
        String uri = "android.resource://" + app.getPackageName() + "/" + R.raw.status_2;
        // The flag and the stored video path together make the preview show the VideoView with
        // that URI and set the battery block to INVISIBLE.
        PreferenceStore.putBoolean("KEY_SHOW_LIVEWALLPAPER", true);
        new LockPreferences(app).setThemeVideoPath(uri);
        lock("PREVIEW_LOCK");
        VideoView video = shown().get(0).findViewById(R.id.lock_video);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(uri, shadowOf(video).getVideoURIString());
        assertEquals(View.INVISIBLE, shown().get(0).findViewById(R.id.lin_battery).getVisibility());
    }

    @Test
    public void swipeUpUnlocksWithSoundAndStopsTheService() {
        ServiceController<DLS_ScreenLockService> c = lock("PREVIEW_LOCK");
        // Read by reflection so the shadow can report which sound resources were played.
        SoundPool sound = ReflectionHelpers.getField(LockOverlay.instance, "soundPool");
        // With the gesture lock off, a single upward stroke unlocks, plays R.raw.sound and stops
        // the service.
        stroke(shown().get(0), UP);
        assertTrue(shown().isEmpty());
        assertTrue(shadowOf(sound).wasResourcePlayed(R.raw.sound));
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
    }

    @Test
    public void withGestureLockOnlyTheSavedGestureUnlocks() {
        DLS_SecureActivity secure = Robolectric.buildActivity(DLS_SecureActivity.class).setup().get();
        View pad = secure.findViewById(R.id.gesture_overlay);
        // A first drawing and a close second drawing; the activity finishes once both are given,
        // and the later unlock with Z3 shows the gesture was kept.
        stroke(pad, Z);
        stroke(pad, Z2);
        assertTrue(secure.isFinishing());
        PreferenceStore.putBoolean("ENABLE_GESTURE", true);
        lock("PREVIEW_LOCK");
        View view = shown().get(0);
        // With ENABLE_GESTURE on, the swipe up does not unlock, and the following strokes go to
        // the gesture_unlock pad.
        stroke(view, UP);
        // CIRCLE is far from the saved Z, so the lock stays shown.
        stroke(view.findViewById(R.id.gesture_unlock), CIRCLE);
        assertEquals(1, shown().size());
        stroke(view.findViewById(R.id.gesture_unlock), Z3);
        assertTrue(shown().isEmpty());
    }

    @Test
    public void notificationsBootAndSwitchStartOrStopTheStateService() {
        DLS__NotificationService listener = Robolectric.buildService(DLS__NotificationService.class).create().get();
        shadowOf(listener).addActiveNotification("a.pkg", 1, new Notification.Builder(app, "c").build());
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, DLS_LockStateService.class);
        ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        // While the shadow lists the state service as running, a posted notification starts
        // nothing.
        am.setServices(Collections.singletonList(running));
        listener.onNotificationPosted(listener.getActiveNotifications()[0]);
        assertNull(shadowOf(app).getNextStartedService());
        am.setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
        // With no running services listed, the same notification starts the state service.
        listener.onNotificationPosted(listener.getActiveNotifications()[0]);
        String state = DLS_LockStateService.class.getName();
        assertEquals(state, shadowOf(app).getNextStartedService().getComponent().getClassName());

        // "ENABLED" starts the state service only once the lock screen is on. Boot completed also
        // starts it, and "DISABLED" stops it.
        assertNull(broadcast("ENABLED"));
        PreferenceStore.putBoolean("KEY_ENABLE_LOCKSCREEN", true);
        assertEquals(state, broadcast("ENABLED").getComponent().getClassName());
        assertEquals(state, broadcast(Intent.ACTION_BOOT_COMPLETED).getComponent().getClassName());
        broadcast("DISABLED");
        assertEquals(state, shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
