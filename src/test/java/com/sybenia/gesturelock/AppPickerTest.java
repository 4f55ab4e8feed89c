/*
 * Robolectric tests for DLS_AppActivity. Before each test, four launcher apps with distinct labels
 * and icons are installed, then the picker is opened with a gesture slot in the from extra. The
 * tests check label order and row icons. They also check that a tap stores the package and 12
 * under that slot's keys and finishes, and that search narrows rows ignoring case and accents.
 * AsyncTask work runs inline, so the app list loads during setup.
 */
package com.sybenia.gesturelock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.*;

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

@RunWith(RobolectricTestRunner.class)
public class AppPickerTest {
    // Installed out of order; one lowercase label (Collator order, not char codes), one accented.
    private static final String[] LABELS = {"Zeta", "beta", "Bản đồ", "Alpha"};
    /**
     * Kept so each row's icon can be checked by identity against the drawable installed for its
     * package.
     */
    private final ColorDrawable[] icons = new ColorDrawable[4];
    private final Context app = RuntimeEnvironment.getApplication();
    private DLS_AppActivity activity;

    // A package with one launcher activity.
    static void installApp(String pkg, String label) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // Gives the launcher activity a fixed label that the picker reads back.
        pm.addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    @Before
    public void install() {
        // Runs AsyncTask work on the calling thread, so loading finishes inside setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (int i = 0; i < 4; i++) {
            installApp("com.example.p" + i, LABELS[i]);
            // Each colour differs in its lowest byte, so every package gets its own drawable
            // object.
            icons[i] = new ColorDrawable(0xFF000000 + i);
            shadowOf(app.getPackageManager()).setApplicationIcon("com.example.p" + i, icons[i]);
        }
    }

    private ListView open(int from) {
        Intent intent = new Intent(app, DLS_AppActivity.class).putExtra("from", from);
        activity = Robolectric.buildActivity(DLS_AppActivity.class, intent).setup().get();
        // Runs main-thread work posted during setup, such as publishing the loaded list.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) activity.findViewById(R.id.addListNumber);
    }

    private static View row(ListView list, int i) {
        // Builds a new row with no recycled view, so rows off screen can be read too.
        return list.getAdapter().getView(i, null, list);
    }

    private static String labels(ListView list) {
        String all = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            all += ((TextView) row(list, i).findViewById(R.id.app_name)).getText() + ",";
        }
        return all;
    }

    // Types into the toolbar's search box, waits for the filter thread.
    private String search(ListView list, String text, int expected) throws InterruptedException {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery(text, false);
        // Tries up to 200 times, 5 ms apart, about a second in all; if the count never matches,
        // the labels returned show what was listed.
        for (int i = 0; i < 200 && list.getAdapter().getCount() != expected; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return labels(list);
    }

    @Test
    public void listsLauncherAppsByLabelWithIconsAndATapStoresUnderEachGesturesKey() {
        // Once per gesture slot, with a new activity each time.
        for (int g = 0; g < 9; g++) {
            ListView list = open(GestureBarTest.SLOTS[g]);
            // This app's own launcher activity is left out.
            assertEquals("Alpha,Bản đồ,beta,Zeta,", labels(list));
            for (int i = 0; i < 4; i++) {
                // Sorted order reverses install order: row 0 is Alpha, installed as p3, so row i
                // shows icons[3 - i].
                assertSame(icons[3 - i], ((ImageView) row(list, i).findViewById(R.id.app_icon)).getDrawable());
            }
            // Row 3 is Zeta, installed first as p0.
            list.performItemClick(null, 3, 3);
            // The key is the failure message, naming the slot that failed.
            assertEquals(GestureBarTest.APP_KEYS[g], "com.example.p0", AppUtils.getStoredString(app, GestureBarTest.APP_KEYS[g], ""));
            assertEquals(GestureBarTest.KEYS[g], 12, AppUtils.getStoredInt(app, GestureBarTest.KEYS[g], 0));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void searchNarrowsIgnoringAccentsAndATapPicksThatRow() throws Exception {
        ListView list = open(3);
        // A substring match: eta lies inside both beta and Zeta.
        assertEquals("beta,Zeta,", search(list, "eta", 2));
        assertEquals("Alpha,Bản đồ,beta,Zeta,", search(list, "", 4));
        // Unaccented ban do finds Bản đồ, so letters are compared without their marks.
        assertEquals("Bản đồ,", search(list, "ban do", 1));
        assertEquals("Alpha,Bản đồ,beta,Zeta,", search(list, "", 4));
        assertEquals("Bản đồ,", search(list, "Bản", 1));
        // Positions count within the filtered list: row 0 is Bản đồ, installed as p2.
        list.performItemClick(null, 0, 0);
        // From slot 3 the package goes under UP_DOWN_APP and the value under UP_DOWN.
        assertEquals("com.example.p2", AppUtils.getStoredString(app, "UP_DOWN_APP", ""));
        assertEquals(12, AppUtils.getStoredInt(app, "UP_DOWN", 0));
        assertTrue(activity.isFinishing());
    }
}
