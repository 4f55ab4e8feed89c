package com.sybenia.gesturelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybenia.gesturelock.Ui.DLS_AppActivity;
import com.sybenia.gesturelock.Utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppPickerTest {
    // Installed out of order; one lowercase label (sorted by Collator, not char codes), one accented.
    private static final String[] LABELS = {"Zeta", "beta", "Bản đồ", "Alpha"};
    private final Drawable[] icons = new Drawable[LABELS.length];
    private Context app;

    /** Installs a package with one launcher activity. */
    static void installApp(String pkg, String label) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (int i = 0; i < LABELS.length; i++) {
            installApp("com.example.p" + i, LABELS[i]);
            icons[i] = new ColorDrawable(0xFF000000 + i * 0x40);
            shadowOf(app.getPackageManager()).setApplicationIcon("com.example.p" + i, icons[i]);
        }
    }

    private DLS_AppActivity open(int from) {
        Intent intent = new Intent(app, DLS_AppActivity.class).putExtra("from", from);
        DLS_AppActivity activity = Robolectric.buildActivity(DLS_AppActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ListView list(DLS_AppActivity activity) {
        return (ListView) activity.findViewById(R.id.addListNumber);
    }

    private static List<String> labels(DLS_AppActivity activity) {
        ListView lv = list(activity);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            names.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.app_name)).getText().toString());
        }
        return names;
    }

    /** Types into the toolbar's search box and waits for the filter thread's result. */
    private static List<String> search(DLS_AppActivity activity, String text, int expected) throws InterruptedException {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery(text, false);
        for (int i = 0; i < 200 && labels(activity).size() != expected; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return labels(activity);
    }

    @Test
    public void listsLauncherAppsSortedByLabelWithTheirOwnIcons() {
        DLS_AppActivity activity = open(0);
        // This app's own launcher activity is left out.
        assertEquals(Arrays.asList("Alpha", "Bản đồ", "beta", "Zeta"), labels(activity));
        ListView lv = list(activity);
        int[] installIndex = {3, 2, 1, 0};
        for (int row = 0; row < 4; row++) {
            ImageView icon = (ImageView) lv.getAdapter().getView(row, null, lv).findViewById(R.id.app_icon);
            assertSame(icons[installIndex[row]], icon.getDrawable());
        }
    }

    @Test
    public void searchNarrowsIgnoringAccentsAndATapPicksThatRow() throws Exception {
        DLS_AppActivity activity = open(3);
        assertEquals(Arrays.asList("beta", "Zeta"), search(activity, "eta", 2));
        assertEquals(Arrays.asList("Alpha", "Bản đồ", "beta", "Zeta"), search(activity, "", 4));
        assertEquals(Arrays.asList("Bản đồ"), search(activity, "ban do", 1));
        list(activity).performItemClick(null, 0, 0);
        assertEquals("com.example.p2", AppUtils.getStoredString(app, "UP_DOWN_APP", ""));
        assertEquals(12, AppUtils.getStoredInt(app, "UP_DOWN", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTapStoresTheAppUnderEveryGesturesKey() {
        for (int g = 0; g < GestureBarTest.SLOTS.length; g++) {
            DLS_AppActivity activity = open(GestureBarTest.SLOTS[g]);
            list(activity).performItemClick(null, 3, 3);
            assertEquals(GestureBarTest.APP_KEYS[g], "com.example.p0", AppUtils.getStoredString(app, GestureBarTest.APP_KEYS[g], ""));
            assertEquals(GestureBarTest.KEYS[g], 12, AppUtils.getStoredInt(app, GestureBarTest.KEYS[g], 0));
            assertTrue(activity.isFinishing());
        }
    }
}
