package com.sybenia.gesturelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sybenia.gesturelock.Service.DLS_IphoneGesturesService;
import com.sybenia.gesturelock.Ui.DLS_AppActivity;
import com.sybenia.gesturelock.Ui.DLS_MainActivity;
import com.sybenia.gesturelock.Ui.DLS_StartActivity;
import com.sybenia.gesturelock.Utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GestureSettingsTest {
    private static final String[] ROWS = {"swipe_up", "swipe_left", "swipe_right", "up_down", "left_down", "right_down", "up_hold", "left_hold", "right_hold"};
    private Context app;
    private ActivityController<DLS_MainActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private DLS_MainActivity start() {
        controller = Robolectric.buildActivity(DLS_MainActivity.class).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PreferenceFragment fragment(DLS_MainActivity a, String key) {
        return (PreferenceFragment) a.getFragmentManager().findFragmentById(key.equals("enable") ? R.id.enable_fragment : R.id.main_fragment);
    }

    private static Preference pref(DLS_MainActivity a, String key) {
        return fragment(a, key).findPreference(key);
    }

    private static int position(ListView lv, Preference p) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (lv.getAdapter().getItem(i) == p) return i;
        }
        throw new AssertionError("no row for " + p.getKey());
    }

    /** Taps the preference's row in its fragment's list. */
    private static void click(DLS_MainActivity a, String key) {
        ListView lv = (ListView) fragment(a, key).getView().findViewById(android.R.id.list);
        int i = position(lv, pref(a, key));
        lv.performItemClick(null, i, i);
        idle();
    }

    /** The row as the list binds it. */
    private static View row(DLS_MainActivity a, String key) {
        ListView lv = (ListView) fragment(a, key).getView().findViewById(android.R.id.list);
        return lv.getAdapter().getView(position(lv, pref(a, key)), null, lv);
    }

    private boolean broadcastSent(String action) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) return true;
        }
        return false;
    }

    private void pickAction(DLS_MainActivity a, String key, int action) {
        click(a, key);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
        idle();
    }

    private void setAccessibilityServiceOn(boolean on) {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.setComponentName(new ComponentName(app, DLS_IphoneGesturesService.class));
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(on ? Arrays.asList(info) : Arrays.<AccessibilityServiceInfo>asList());
    }

    @Test
    public void showsTheSwitchAndEachGestureWithItsStoredAction() {
        AppUtils.putStoredInt(app, "RIGHT_HOLD", 9);
        DLS_MainActivity a = start();
        assertTrue(pref(a, "enable") instanceof SwitchPreference);
        String[] expected = {"Home", "Home", "None", "None", "None", "None", "None", "None", "Notifications"};
        for (int i = 0; i < ROWS.length; i++) {
            assertEquals(ROWS[i], expected[i], ((TextView) row(a, ROWS[i]).findViewById(android.R.id.summary)).getText().toString());
        }
        assertEquals(DLS_IphoneGesturesService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        // No overlay permission: the prompt row shows, the switch is off and cannot be used.
        assertEquals(View.VISIBLE, a.findViewById(R.id.permission_layout).getVisibility());
        SwitchPreference enable = (SwitchPreference) pref(a, "enable");
        assertFalse(enable.isChecked());
        assertFalse(enable.isEnabled());

        a.findViewById(R.id.back_image).performClick();
        assertEquals(DLS_StartActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void enableSwitchFollowsTheAccessibilityService() {
        ShadowSettings.setCanDrawOverlays(true);
        DLS_MainActivity a = start();
        assertEquals(View.GONE, a.findViewById(R.id.permission_layout).getVisibility());
        SwitchPreference enable = (SwitchPreference) pref(a, "enable");
        assertTrue(enable.isEnabled());
        assertFalse(enable.isChecked());
        click(a, "enable");
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertTrue(toast.getText().toString().endsWith(app.getString(R.string.to_active)));

        setAccessibilityServiceOn(true);
        controller.pause().resume();
        assertTrue(enable.isChecked());
        assertEquals(1, AppUtils.getStoredInt(app, "ENABLE", 0));
    }

    @Test
    public void pickingAnActionStoresItAndOpenAppShowsTheAppIcon() {
        DLS_MainActivity a = start();
        pickAction(a, "swipe_right", 2);
        assertEquals(2, AppUtils.getStoredInt(app, "SWIPE_RIGHT", 0));
        assertEquals("Back", ((ListPreference) pref(a, "swipe_right")).getSummary());

        pickAction(a, "up_hold", 12);
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(DLS_AppActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(7, picker.getIntExtra("from", -1));
        AppPickerTest.installApp("com.example.camera", "Camera");
        Drawable icon = new ColorDrawable(0xFF0000FF);
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.camera", icon);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DLS_AppActivity pickerActivity = Robolectric.buildActivity(DLS_AppActivity.class, picker).setup().get();
        idle();
        ((ListView) pickerActivity.findViewById(R.id.addListNumber)).performItemClick(null, 0, 0);
        controller.pause().resume();
        assertEquals("Open app", pref(a, "up_hold").getSummary());
        ImageView rowIcon = (ImageView) row(a, "up_hold").findViewById(android.R.id.icon);
        assertEquals(View.VISIBLE, rowIcon.getVisibility());
        assertSame(icon, rowIcon.getDrawable());
        assertEquals(View.GONE, ((ImageView) row(a, "swipe_right").findViewById(android.R.id.icon)).getVisibility());
    }

    @Test
    public void vibrationAndSizeDialogsStoreTheirValues() {
        DLS_MainActivity a = start();
        click(a, "vibration");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(42);
        assertEquals(20, AppUtils.getVibrateLevel(app));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(40, AppUtils.getVibrateLevel(app));

        click(a, "change_size");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBarHeight)).setProgress(10);
        ((SeekBar) dialog.findViewById(R.id.seekBarWidth)).setProgress(48);
        assertEquals(10, AppUtils.getStoredInt(app, "HEIGHT", 25));
        assertEquals(50, AppUtils.getStoredInt(app, "WIDTH", 25));
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.widthValue)).getText().toString());
        assertTrue(broadcastSent("bluebee.iphonexgestures.size"));
    }

    @Test
    public void colourPickStoresAndOkShowsItOnTheRow() {
        DLS_MainActivity a = start();
        click(a, "change_color");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View wheel = findSwatches(dialog.getWindow().getDecorView());
        if (wheel.getWidth() == 0) {
            wheel.layout(0, 0, 240, 240);
        }
        // The first swatch (hue 0, red) sits to the right of the centre.
        float x = wheel.getWidth() / 2f + Math.min(wheel.getWidth(), wheel.getHeight()) * 0.35f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, wheel.getHeight() / 2f, 0));
        assertEquals(0xFFFF0000, AppUtils.getStoredInt(app, "COLOR", 0));
        assertTrue(broadcastSent("bluebee.iphonexgestures.color"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ColorDrawable swatch = (ColorDrawable) row(a, "change_color").findViewById(R.id.color_preview).getBackground();
        assertEquals(0xFFFF0000, swatch.getColor());
    }

    @Test
    public void invisibleAndKeyboardToggleAndAnnounce() {
        DLS_MainActivity a = start();
        click(a, "invisible");
        assertEquals(1, AppUtils.getStoredInt(app, "INVISIBLE", 0));
        assertTrue(broadcastSent("bluebee.iphonexgestures.invisible"));
        click(a, "invisible");
        assertEquals(0, AppUtils.getStoredInt(app, "INVISIBLE", 0));
        click(a, "keyboard");
        assertEquals(1, AppUtils.getStoredInt(app, "KEYBOARD", 0));
        assertTrue(broadcastSent("bluebee.iphonexgestures.size"));
    }

    private static View findSwatches(View v) {
        if (v.getClass().getName().endsWith("$SwatchView")) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findSwatches(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
