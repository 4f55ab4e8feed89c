/*
 * Tests the app's entry screens. It checks the share, more-apps, privacy, start and rate buttons
 * on the start-up page, the start screen's two choices (each passing through its own splash to
 * settings or to main), and back navigation to the start-up page. Activity starts are read from
 * Robolectric's records rather than really launched. The rate test registers resolvable activities
 * so it can see which store intent the page picks.
 */
package com.sybenia.gesturelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.sybenia.gesturelock.Ui.DLS_MainActivity;
import com.sybenia.gesturelock.Ui.DLS_Privacy_Policy;
import com.sybenia.gesturelock.Ui.DLS_SettingsActivity;
import com.sybenia.gesturelock.Ui.DLS_Splash;
import com.sybenia.gesturelock.Ui.DLS_SplashActivity;
import com.sybenia.gesturelock.Ui.DLS_StartActivity;
import com.sybenia.gesturelock.Ui.DLS_StartUpPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    /**
     * Returns the first activity started since the last clear, then clears the rest so later
     * clicks read only their own starts; it gives null if the click started nothing.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).clearNextStartedActivities();
        return started;
    }

    private static void assertOpens(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void startPage_buttonsOpenTheirScreens() {
        DLS_StartUpPageActivity page = Robolectric.setupActivity(DLS_StartUpPageActivity.class);

        Intent chooser = click(page, R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The actual text is passed as the message, so a failure shows it.
        assertTrue(text, text.contains("Gesture Lock") && text.endsWith("details?id=com.sybenia.gesturelock"));

        Intent more = click(page, R.id.more);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(Uri.parse(page.getString(R.string.moreapps)), more.getData());

        Intent privacy = click(page, R.id.privacy);
        assertOpens(DLS_Privacy_Policy.class, privacy);
        // The activity is built from the intent the page sent, so it sees the same extras; the
        // first child of its content view must be the WebView.
        ViewGroup content = Robolectric.buildActivity(DLS_Privacy_Policy.class, privacy).setup().get()
                .findViewById(android.R.id.content);
        assertEquals(page.getString(R.string.privacy_link), shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());

        assertOpens(DLS_StartActivity.class, click(page, R.id.start));
        assertTrue(page.isFinishing());
    }

    @Test
    public void rate_opensMarket_orWebStoreWhenNoMarketApp() {
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, so the page's fallback path can run.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.sybenia.gesturelock");
        Uri market = Uri.parse("market://details?id=com.sybenia.gesturelock");
        // Only the web link resolves at first, so the rate button has to fall back to it.
        handle(new Intent(Intent.ACTION_VIEW, web));
        DLS_StartUpPageActivity page = Robolectric.setupActivity(DLS_StartUpPageActivity.class);

        page.findViewById(R.id.rate).performClick();
        assertEquals(web, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());

        // Once the market link resolves as well, the page uses it and adds FLAG_ACTIVITY_NEW_TASK.
        handle(new Intent(Intent.ACTION_VIEW, market));
        page.findViewById(R.id.rate).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(market, intent.getData());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    private static void handle(Intent intent) {
        // Registers one activity that the package manager will resolve for exactly this intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.store";
        info.activityInfo.name = "com.store.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void startScreen_lockGoesThroughSplashToSettings_controlToMain_backToStartPage() {
        // Each path builds a fresh start screen, because its click finishes the screen and uses up
        // the recorded start.
        Intent lock = click(Robolectric.setupActivity(DLS_StartActivity.class), R.id.start_gesture_lock);
        assertOpens(DLS_SplashActivity.class, lock);
        assertSplashOpens(Robolectric.buildActivity(DLS_SplashActivity.class, lock).setup().get(), DLS_SettingsActivity.class);

        Intent control = click(Robolectric.setupActivity(DLS_StartActivity.class), R.id.start_gesture_control);
        assertOpens(DLS_Splash.class, control);
        assertSplashOpens(Robolectric.buildActivity(DLS_Splash.class, control).setup().get(), DLS_MainActivity.class);

        DLS_StartActivity start = Robolectric.setupActivity(DLS_StartActivity.class);
        start.onBackPressed();
        assertOpens(DLS_StartUpPageActivity.class, shadowOf(start).getNextStartedActivity());
        assertTrue(start.isFinishing());
    }

    private static void assertSplashOpens(Activity splash, Class<?> next) {
        // Glide loads the GIF off the main thread, so this loop idles the main looper and sleeps
        // in real time for up to 100 rounds of 20 ms until a GifDrawable is set. idle() runs due
        // tasks without moving the looper clock.
        ImageView gif = splash.findViewById(R.id.gifImageLoad);
        for (int i = 0; i < 100 && !(gif.getDrawable() instanceof GifDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue(String.valueOf(gif.getDrawable()), gif.getDrawable() instanceof GifDrawable);
        // After 2900 ms of looper time nothing has started, but after another 100 ms the next
        // screen has; so the splash starts it somewhere between 2900 and 3000 ms and then
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertOpens(next, shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }
}
