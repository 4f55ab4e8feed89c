/*
 * Tests the settings screen, the gesture lock screen and the gesture setup screen against the
 * preference store that setUp prepares before each test. Each test opens an activity, clicks
 * switches, rows or buttons, then checks the keys written, the subtitle texts, and the services,
 * broadcasts and activity starts the Robolectric shadows recorded. Gestures are built as single
 * synthetic strokes by shape and handed by draw straight to the overlay's listeners, so no touch
 * events are simulated. Switches that need a gesture check are finished by feeding a result back
 * through receiveResult, which lets a test choose between the confirmed and the cancelled path.
 */
package com.sybenia.gesturelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sevenheaven.iosswitch.ShSwitchView;
import com.sybenia.gesturelock.Service.DLS_LockStateService;
import com.sybenia.gesturelock.Service.DLS_ScreenLockService;
import com.sybenia.gesturelock.Ui.DLS_ClockActivity;
import com.sybenia.gesturelock.Ui.DLS_GestureLockActivity;
import com.sybenia.gesturelock.Ui.DLS_LiveWallpaerThemSetting;
import com.sybenia.gesturelock.Ui.DLS_SecureActivity;
import com.sybenia.gesturelock.Ui.DLS_SettingsActivity;
import com.sybenia.gesturelock.Ui.DLS_StartActivity;
import com.sybenia.gesturelock.Ui.DLS_WallpaperActivity;
import com.sybenia.gesturelock.Utils.LockPreferences;
import com.sybenia.gesturelock.c.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockSettingsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The store must be bound to this test's application before any activity reads or writes a
        // key, because the tests and the activities share it.
        PreferenceStore.init(app);
    }

    private static DLS_SettingsActivity open() {
        // setup() runs create, start and resume, so listeners are attached and any dialog shown
        // during startup is already open when this returns.
        return Robolectric.buildActivity(DLS_SettingsActivity.class).setup().get();
    }

    /**
     * The generic findViewById infers ShSwitchView from the return type, so a view of another type
     * fails with ClassCastException here.
     */
    private static ShSwitchView sw(Activity a, int id) {
        return a.findViewById(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A one-stroke gesture through the given x,y corners, 10 points per side. */
    private static Gesture shape(float... xy) {
        ArrayList<GesturePoint> points = new ArrayList<>();
        // i + 3 < xy.length keeps going only while another x,y corner follows the current one.
        for (int i = 0; i + 3 < xy.length; i += 2) {
            for (int k = 0; k < 10; k++) {
                // k/10f runs from 0 to 0.9, so a side stops short of its end corner, which the
                // next side then starts on. Timestamps use the count so far, so they rise by 10 ms
                // per point: 0, 10, 20 and so on.
                points.add(new GesturePoint(xy[i] + (xy[i + 2] - xy[i]) * k / 10f,
                        xy[i + 1] + (xy[i + 3] - xy[i + 1]) * k / 10f, points.size() * 10L));
            }
        }
        // Adds the last corner, which no side reaches. The array needs at least one x,y pair, or
        // this index is out of range.
        points.add(new GesturePoint(xy[xy.length - 2], xy[xy.length - 1], points.size() * 10L));
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        return gesture;
    }

    /**
     * Z2 moves each corner of Z by at most 20 pixels; the lock test expects it to pass against a
     * saved Z, while L has to be rejected.
     */
    private static final float[] Z = {0, 0, 200, 0, 0, 200, 200, 200};
    private static final float[] Z2 = {10, 5, 215, 0, 5, 190, 220, 210};
    private static final float[] L = {0, 0, 0, 200, 200, 200};

    /** Hands the gesture to the listeners the activity put on its overlay. */
    private static void draw(Activity a, float... xy) {
        GestureOverlayView overlay = a.findViewById(R.id.gesture_overlay);
        // Reads GestureOverlayView's private listener list by reflection, so the gesture arrives
        // as if the overlay had recognised it itself.
        List<GestureOverlayView.OnGesturePerformedListener> listeners =
                ReflectionHelpers.getField(overlay, "mOnGesturePerformedListeners");
        // Iterating a copy keeps the loop valid if a listener adds or removes listeners while it
        // runs; each listener gets its own freshly built Gesture.
        for (GestureOverlayView.OnGesturePerformedListener l : new ArrayList<>(listeners)) {
            l.onGesturePerformed(overlay, shape(xy));
        }
    }

    private boolean broadcastSent(String action) {
        // Checks every broadcast the application has sent during the test, matching on action
        // only, so an earlier broadcast with the same action also counts.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) return true;
        }
        return false;
    }

    @Test
    public void recoveryDialogOnceAndSwitchesStoreTheirKeys() {
        // Stored before opening so the switch has to show a saved false, not a default.
        PreferenceStore.putBoolean("KEY_ENABLE_SOUND", false);
        DLS_SettingsActivity a = open();
        // The recovery question is shown by open() itself; the latest dialog is that one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edit_query)).setText("blue cat");
        dialog.findViewById(R.id.btn_ans_ok).performClick();
        assertEquals("blue cat", new LockPreferences(app).getRecoveryKey());
        assertFalse(dialog.isShowing());

        // With no keys stored except sound, vibration and emergency start on and the other
        // switches start off.
        assertFalse(sw(a, R.id.check_sound).isOn());
        assertTrue(sw(a, R.id.check_vibration).isOn());
        assertTrue(sw(a, R.id.check_rel_emergency).isOn());
        assertFalse(sw(a, R.id.check_livewallpaper).isOn());
        assertFalse(sw(a, R.id.check_lock).isOn());
        assertFalse(sw(a, R.id.check_gesture).isOn());
        assertEquals("Off", text(a, R.id.tv_sound_subtitle));

        // A click on the switch writes its key at once and rewrites the row subtitle to match.
        sw(a, R.id.check_sound).performClick();
        assertTrue(PreferenceStore.getBoolean("KEY_ENABLE_SOUND", false));
        assertEquals("On", text(a, R.id.tv_sound_subtitle));
        // The emergency switch writes its own key only (D6), not the vibration one.
        sw(a, R.id.check_rel_emergency).performClick();
        assertFalse(PreferenceStore.getBoolean("KEY_QUICK_UNLOCK", true));
        assertEquals("Disabled", text(a, R.id.tv_emergency_subtitle));
        assertTrue(PreferenceStore.getBoolean("KEY_ENABLE_VIBRATION", true));
        assertEquals("On", text(a, R.id.tv_vibration_subtitle));
        // A tap on the row toggles the switch it holds.
        ((View) sw(a, R.id.check_vibration).getParent()).performClick();
        assertFalse(sw(a, R.id.check_vibration).isOn());
        assertFalse(PreferenceStore.getBoolean("KEY_ENABLE_VIBRATION", true));
        assertEquals("Off", text(a, R.id.tv_vibration_subtitle));
        ((View) sw(a, R.id.check_livewallpaper).getParent()).performClick();
        assertTrue(PreferenceStore.getBoolean("KEY_SHOW_LIVEWALLPAPER", false));

        // An equal count after reopening shows that no second recovery dialog appears once an
        // answer is saved.
        int shown = ShadowDialog.getShownDialogs().size();
        DLS_SettingsActivity again = open();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // The new activity reads its switch states back from the store, not from the first
        // activity.
        assertTrue(sw(again, R.id.check_sound).isOn());
        assertFalse(sw(again, R.id.check_rel_emergency).isOn());
        assertFalse(sw(again, R.id.check_vibration).isOn());
    }

    @Test
    public void lockAndGestureSwitchesGoThroughTheGestureCheck() {
        DLS_SettingsActivity a = open();
        ShadowActivity sa = shadowOf(a);
        sw(a, R.id.check_lock).performClick();
        assertTrue(PreferenceStore.getBoolean("KEY_ENABLE_LOCKSCREEN", false));
        // getNextStartedService takes the first recorded service start, which is the one the lock
        // switch made.
        assertEquals(DLS_LockStateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(broadcastSent("ENABLED"));
        assertEquals("Lock screen is enabled", text(a, R.id.tv_lock_subtitle));
        // With the gesture lock still off, switching the lock off needs no check and writes the
        // key directly.
        sw(a, R.id.check_lock).performClick();
        assertFalse(PreferenceStore.getBoolean("KEY_ENABLE_LOCKSCREEN", true));
        assertTrue(broadcastSent("DISABLED"));

        // Gesture lock on enables the security row.
        assertFalse(a.findViewById(R.id.rel_security).isEnabled());
        sw(a, R.id.check_gesture).performClick();
        assertTrue(PreferenceStore.getBoolean("ENABLE_GESTURE", false));
        assertTrue(a.findViewById(R.id.rel_security).isEnabled());
        assertEquals("Gesture lock is enabled", text(a, R.id.tv_gesture_subtitle));

        // With the gesture lock on, switching the lock off asks for the gesture (14).
        sw(a, R.id.check_lock).performClick();
        sa.clearNextStartedActivities();
        sw(a, R.id.check_lock).performClick();
        ShadowActivity.IntentForResult check = sa.getNextStartedActivityForResult();
        assertEquals(14, check.requestCode);
        assertEquals(DLS_GestureLockActivity.class.getName(), check.intent.getComponent().getClassName());
        // While the check is pending, the key keeps its old value.
        assertTrue(PreferenceStore.getBoolean("KEY_ENABLE_LOCKSCREEN", false));
        // A cancelled check leaves both the switch and the key on.
        sa.receiveResult(check.intent, Activity.RESULT_CANCELED, null);
        assertTrue(sw(a, R.id.check_lock).isOn());
        assertTrue(PreferenceStore.getBoolean("KEY_ENABLE_LOCKSCREEN", false));
        sw(a, R.id.check_lock).performClick();
        // An OK result finishes the switch-off the click started.
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertFalse(sw(a, R.id.check_lock).isOn());
        assertFalse(PreferenceStore.getBoolean("KEY_ENABLE_LOCKSCREEN", true));

        // Gesture lock off asks for the gesture (13) and settles on the answer.
        sw(a, R.id.check_gesture).performClick();
        check = sa.getNextStartedActivityForResult();
        assertEquals(13, check.requestCode);
        sa.receiveResult(check.intent, Activity.RESULT_CANCELED, null);
        assertTrue(sw(a, R.id.check_gesture).isOn());
        assertTrue(PreferenceStore.getBoolean("ENABLE_GESTURE", false));
        sw(a, R.id.check_gesture).performClick();
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertFalse(sw(a, R.id.check_gesture).isOn());
        assertFalse(PreferenceStore.getBoolean("ENABLE_GESTURE", true));
        // Once the gesture lock is off, the security row is disabled again.
        assertFalse(a.findViewById(R.id.rel_security).isEnabled());
    }

    @Test
    public void gestureIsSetTwiceThenCheckedAgainstTheSavedOne() {
        // Nothing saved: nothing to check.
        DLS_GestureLockActivity none = Robolectric.buildActivity(DLS_GestureLockActivity.class).setup().get();
        // With no gesture saved, the lock screen finishes at once with RESULT_OK, so callers pass
        // straight through.
        assertTrue(none.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(none).getResultCode());

        // The setup screen wants the same shape twice; a mismatch shows a toast and saves nothing.
        DLS_SecureActivity secure = Robolectric.buildActivity(DLS_SecureActivity.class).setup().get();
        draw(secure, Z);
        draw(secure, L);
        assertEquals(app.getString(R.string.s_gesture_mismatch), ShadowToast.getTextOfLatestToast());
        assertFalse(DLS_GestureLockActivity.hasSavedGesture(app));
        draw(secure, Z); // starts over: this is a first drawing again
        assertFalse(secure.isFinishing());
        // The second Z matches the first, so the screen saves it and finishes with RESULT_OK.
        draw(secure, Z);
        assertTrue(secure.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(secure).getResultCode());
        assertTrue(DLS_GestureLockActivity.hasSavedGesture(app));

        DLS_GestureLockActivity lock = Robolectric.buildActivity(DLS_GestureLockActivity.class).setup().get();
        // A wrong shape keeps the lock screen open and changes the prompt text.
        draw(lock, L);
        assertFalse(lock.isFinishing());
        assertEquals(app.getString(R.string.s_gesture_wrong), text(lock, R.id.tv_prompt));
        draw(lock, Z2);
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());

        DLS_GestureLockActivity back = Robolectric.buildActivity(DLS_GestureLockActivity.class).setup().get();
        // Back finishes the lock screen with RESULT_CANCELED, which callers treat as a failed
        // check.
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }

    @Test
    public void rowsAndButtonsOpenTheirScreens() {
        DLS_SettingsActivity a = open();
        ShadowActivity sa = shadowOf(a);
        sa.clearNextStartedActivities();
        // Each pair is a row id and the request code its click must use; screens gives the
        // activity for the same index, so both arrays must change together.
        int[][] forResult = {{R.id.rel_clock, 123}, {R.id.rel_wallpaper, 4}, {R.id.rel_security, 3}};
        Class<?>[] screens = {DLS_ClockActivity.class, DLS_WallpaperActivity.class, DLS_SecureActivity.class};
        for (int i = 0; i < forResult.length; i++) {
            a.findViewById(forResult[i][0]).performClick();
            ShadowActivity.IntentForResult started = sa.getNextStartedActivityForResult();
            assertEquals(forResult[i][1], started.requestCode);
            assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
        }
        a.findViewById(R.id.rel_live_wallpaper).performClick();
        assertEquals(DLS_LiveWallpaerThemSetting.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.rel_disablesystem).performClick();
        assertEquals("android.settings.SECURITY_SETTINGS", sa.getNextStartedActivity().getAction());
        a.findViewById(R.id.rel_notification).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", sa.getNextStartedActivity().getAction());

        // Without overlay permission, the preview row asks for it with request code 159 and starts
        // no service.
        ShadowSettings.setCanDrawOverlays(false);
        a.findViewById(R.id.rel_previewlock).performClick();
        ShadowActivity.IntentForResult permission = sa.getNextStartedActivityForResult();
        assertEquals(159, permission.requestCode);
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", permission.intent.getAction());
        // With the permission granted, the same row starts the screen lock service with the
        // PREVIEW_LOCK action.
        ShadowSettings.setCanDrawOverlays(true);
        a.findViewById(R.id.rel_previewlock).performClick();
        Intent preview = shadowOf(app).getNextStartedService();
        assertEquals(DLS_ScreenLockService.class.getName(), preview.getComponent().getClassName());
        assertEquals("PREVIEW_LOCK", preview.getAction());

        a.findViewById(R.id.shareBtn).performClick();
        Intent chooser = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT; its text is a fixed prefix,
        // the shareapp string and the package name joined with no separator.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Download Gesture Lock " + app.getString(R.string.shareapp) + "com.sybenia.gesturelock",
                share.getStringExtra(Intent.EXTRA_TEXT));
        a.findViewById(R.id.rateBtn).performClick();
        assertEquals("market://details?id=com.sybenia.gesturelock", sa.getNextStartedActivity().getDataString());

        // Back returns to the start activity and finishes the settings screen.
        a.onBackPressed();
        assertEquals(DLS_StartActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
