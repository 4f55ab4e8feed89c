/*
 * Exercises the settings screen of DLS_MainActivity. The enable switch sits in one
 * PreferenceFragment and the gesture, vibration, size, visibility, keyboard and colour preferences
 * sit in another. Helpers find a preference's row by walking the fragment's ListView adapter,
 * click it as a user would, and read the summary or icon from a freshly bound row. Each change is
 * checked in the value AppUtils stored and, where the bar must react, in the action of the last
 * broadcast with its prefix removed. Permission and picker outcomes are produced by changing
 * shadow state or the store, then pausing and resuming so the activity rereads them.
 */
package com.sybenia.gesturelock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.AlertDialog;
import android.content.*;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.*;
import android.view.*;
import android.view.accessibility.AccessibilityManager;
import android.widget.*;

import com.sybenia.gesturelock.Service.DLS_IphoneGesturesService;
import com.sybenia.gesturelock.Ui.*;
import com.sybenia.gesturelock.Utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GestureSettingsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<DLS_MainActivity> controller;
    private DLS_MainActivity a;

    private void start() {
        // setup() runs create, start, post-create, resume and visible. The idle that follows runs
        // work the activity posted to the main looper while it started.
        controller = Robolectric.buildActivity(DLS_MainActivity.class).setup();
        a = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PreferenceFragment fragment(String key) {
        // Only "enable" lives in enable_fragment; every other key is looked up in main_fragment.
        return (PreferenceFragment) a.getFragmentManager().findFragmentById(key.equals("enable") ? R.id.enable_fragment : R.id.main_fragment);
    }

    private SwitchPreference enable() {
        return (SwitchPreference) fragment("enable").findPreference("enable");
    }

    private ListView list(String key) {
        return (ListView) fragment(key).getView().findViewById(android.R.id.list);
    }

    /**
     * Adapter items are compared to the Preference object by identity. The key must be in that
     * fragment's list, because the walk has no other stopping condition.
     */
    private int position(String key) {
        int i = 0;
        while (list(key).getAdapter().getItem(i) != fragment(key).findPreference(key)) i++;
        return i;
    }

    private void click(String key) {
        // A null view is enough, since the list's item click handler hands the position to the
        // preference's own click handling. The idle lets any dialog or started activity appear.
        list(key).performItemClick(null, position(key), 0);
        idle();
    }

    private View row(String key) {
        // No view is passed for reuse, so each call binds a new row that shows the preference's
        // current summary and icon.
        return list(key).getAdapter().getView(position(key), null, list(key));
    }

    private String summary(String key) { // as the row shows it
        return ((TextView) row(key).findViewById(android.R.id.summary)).getText().toString();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private int stored(String key) {
        // -1 marks a key that was never stored.
        return AppUtils.getStoredInt(app, key, -1);
    }

    private String lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the most recent broadcast is read, so each check must come right after the action
        // that sent it.
        return sent.get(sent.size() - 1).getAction().replace("bluebee.iphonexgestures.", "");
    }

    @Test
    public void showsEachGestureWithItsStoredActionAndTheSwitchFollowsPermissionAndService() {
        // This is stored before start so the first bind already reads it. Code 9 shows as
        // "Notifications", the same code GestureBarTest maps to the notifications action.
        AppUtils.putStoredInt(app, "RIGHT_HOLD", 9);
        start();
        String shown = "";
        for (String key : new String[]{"swipe_up", "swipe_left", "swipe_right", "up_down", "left_down", "right_down", "up_hold", "left_hold", "right_hold"}) {
            shown += summary(key) + ",";
        }
        // Unstored gestures show Home for swipe_up and swipe_left and None for the other seven.
        assertEquals("Home,Home,None,None,None,None,None,None,Notifications,", shown);
        // Opening the screen starts the gesture service.
        assertEquals(DLS_IphoneGesturesService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        // No overlay permission: the prompt shows, the switch is off and disabled.
        assertEquals(View.VISIBLE, a.findViewById(R.id.permission_layout).getVisibility());
        assertFalse(enable().isChecked() || enable().isEnabled());

        ShadowSettings.setCanDrawOverlays(true);
        // Pausing and resuming makes the activity check the overlay permission again: the prompt
        // hides and the switch becomes usable, but stays off.
        controller.pause().resume();
        assertEquals(View.GONE, a.findViewById(R.id.permission_layout).getVisibility());
        assertTrue(enable().isEnabled() && !enable().isChecked());
        click("enable"); // accessibility service off
        // The click does not turn the switch on. Instead it opens the system accessibility
        // settings and shows a toast.
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
        assertNotNull(ShadowToast.getLatestToast());
        // Lists the gesture service as enabled in the AccessibilityManager shadow. On the next
        // resume the switch turns on and ENABLE is stored as 1.
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.setComponentName(new ComponentName(app, DLS_IphoneGesturesService.class));
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(Collections.singletonList(info));
        controller.pause().resume();
        assertTrue(enable().isChecked());
        assertEquals(1, stored("ENABLE"));

        // The back arrow leads to DLS_StartActivity.
        a.findViewById(R.id.back_image).performClick();
        assertEquals(DLS_StartActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickingAnActionStoresItAndOpenAppShowsTheAppIcon() {
        start();
        click("swipe_right");
        // The dialog's item index is the stored action code: item 2 stores 2, which the row shows
        // as "Back".
        shadowOf(dialog()).clickOnItem(2);
        idle();
        assertEquals(2, stored("SWIPE_RIGHT"));
        assertEquals("Back", summary("swipe_right"));

        click("up_hold");
        // Item 12 (open app) stores nothing itself. It starts DLS_AppActivity with a "from" extra
        // that identifies the gesture, 7 for up_hold.
        shadowOf(dialog()).clickOnItem(12);
        idle();
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(DLS_AppActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(7, picker.getIntExtra("from", -1));
        // The picker stores (AppPickerTest), then back here:
        AppUtils.putStoredInt(app, "UP_HOLD", 12);
        AppUtils.putStoredString(app, "UP_HOLD_APP", "com.example.camera");
        ColorDrawable icon = new ColorDrawable(0xFF0000FF);
        // The row icon is looked up from the stored package through PackageManager, so the shadow
        // must hold the icon before the resume.
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.camera", icon);
        controller.pause().resume();
        assertEquals("Open app", summary("up_hold"));
        ImageView rowIcon = (ImageView) row("up_hold").findViewById(android.R.id.icon);
        // Checked by identity: the row shows the same drawable object the package manager
        // returned.
        assertTrue(rowIcon.getVisibility() == View.VISIBLE && rowIcon.getDrawable() == icon);
    }

    @Test
    public void dialogsAndTogglesStoreAndAnnounceTheirValues() {
        start();
        click("vibration");
        ((SeekBar) dialog().findViewById(R.id.seekBar)).setProgress(42);
        // Moving the seek bar alone stores nothing; only the positive button commits the value.
        assertEquals(-1, stored("VIBRATE"));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(40, stored("VIBRATE")); // snapped down to a step of 5

        click("change_size");
        ((SeekBar) dialog().findViewById(R.id.seekBarHeight)).setProgress(10);
        assertEquals("size", lastBroadcast()); // stored and announced as the bar moves
        ((SeekBar) dialog().findViewById(R.id.seekBarWidth)).setProgress(47);
        assertEquals(10, stored("HEIGHT"));
        // Width also snaps down to a step of 5: 47 becomes 45, while 10 is already a step and
        // stays 10.
        assertEquals(45, stored("WIDTH"));

        // Each toggle is unset at first, so the first click stores 1.
        click("invisible");
        assertEquals(1, stored("INVISIBLE"));
        assertEquals("invisible", lastBroadcast());
        // The keyboard toggle announces "size", the same action the bar rereads its layout on.
        click("keyboard");
        assertEquals(1, stored("KEYBOARD"));
        assertEquals("size", lastBroadcast());

        click("change_color");
        // The colour wheel is the first child of the dialog's custom frame.
        View wheel = ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0);
        // The first swatch (hue 0, red) sits right of the centre.
        float x = wheel.getWidth() / 2f + Math.min(wheel.getWidth(), wheel.getHeight()) * 0.35f;
        // Worked: for a 400 by 300 wheel, x = 200 + 300 × 0.35 = 305 on the centre line y = 150. A
        // lone ACTION_UP is enough to pick a swatch, and the colour is stored and broadcast before
        // the dialog is confirmed.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, wheel.getHeight() / 2f, 0));
        assertEquals(0xFFFF0000, stored("COLOR"));
        assertEquals("color", lastBroadcast());
        // Confirming closes the dialog, and a freshly bound row shows the stored colour in its
        // preview.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0xFFFF0000, ((ColorDrawable) row("change_color").findViewById(R.id.color_preview).getBackground()).getColor());
    }
}
