/*
 * Tests screen capture from permission request to saved file. DLS_ScreenCaptureActivity asks the
 * MediaProjectionManager for capture; on RESULT_OK it puts the returned Intent in a static field
 * of DLS_FloatWindowsService and starts that service, and on cancel it only finishes. The service
 * takes a frame from its ImageReader, writes it as a PNG under the public Pictures directory,
 * shows it in an overlay window through an animation and stops itself when that ends. Native
 * graphics mode is needed so canvases, bitmaps and PNG decoding produce real pixels.
 * ScreenshotAnimator is also run on its own to check what happens when a second show starts before
 * the first finishes.
 */
package com.sybenia.gesturelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ImageReader;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sybenia.gesturelock.Service.DLS_FloatWindowsService;
import com.sybenia.gesturelock.Ui.DLS_ScreenCaptureActivity;
import com.sybenia.gesturelock.Utils.ScreenshotAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotTest {

    /**
     * Passing null as owner reads a static field. getDeclaredField finds only fields declared on
     * cls itself, not inherited ones.
     */
    private static Object field(Class<?> cls, Object owner, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Starts the activity and checks that it asks for screen capture; returns that request. */
    private static ShadowActivity.IntentForResult askForCapture(ActivityController<DLS_ScreenCaptureActivity> c) {
        // setup() has run onCreate, so the capture request is already recorded when the first
        // started-for-result activity is read.
        ShadowActivity.IntentForResult request = shadowOf(c.setup().get()).getNextStartedActivityForResult();
        // filterEquals compares action, data, type, class and categories but not extras, so any
        // Intent the platform builds for capture matches.
        Intent expected = ((MediaProjectionManager) c.get().getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        assertTrue(expected.filterEquals(request.intent));
        return request;
    }

    @Test
    public void captureActivity_onOk_handsGrantToServiceAndStartsIt() throws Exception {
        ActivityController<DLS_ScreenCaptureActivity> c = Robolectric.buildActivity(DLS_ScreenCaptureActivity.class);
        ShadowActivity.IntentForResult request = askForCapture(c);
        Intent grant = new Intent("grant");
        // receiveResult calls onActivityResult with the request code the activity used.
        shadowOf(c.get()).receiveResult(request.intent, android.app.Activity.RESULT_OK, grant);
        // assertSame checks that the service holds the very Intent object the result delivered.
        assertSame(grant, field(DLS_FloatWindowsService.class, null, "projectionIntent"));
        assertEquals(DLS_FloatWindowsService.class.getName(), shadowOf(c.get()).getNextStartedService().getComponent().getClassName());
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void captureActivity_onCancel_startsNothing() {
        ActivityController<DLS_ScreenCaptureActivity> c = Robolectric.buildActivity(DLS_ScreenCaptureActivity.class);
        ShadowActivity.IntentForResult request = askForCapture(c);
        shadowOf(c.get()).receiveResult(request.intent, android.app.Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(c.get()).getNextStartedService());
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void service_savesFrameAsPng_showsItAndStops() throws Exception {
        // Only create() runs, with no onStartCommand, so the reader and its scheduled checks have
        // to exist after onCreate alone.
        DLS_FloatWindowsService service = Robolectric.buildService(DLS_FloatWindowsService.class).create().get();
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl windows = Shadow.extract(wm);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        // The frame a screen projection would deliver (Robolectric has none): drawn onto the reader.
        Surface surface = ((ImageReader) field(DLS_FloatWindowsService.class, service, "imageReader")).getSurface();
        // Robolectric has no projection, so the test draws into the reader's surface itself; a red
        // fill lets a single pixel prove the frame was copied.
        Canvas canvas = surface.lockHardwareCanvas();
        canvas.drawColor(Color.RED);
        surface.unlockCanvasAndPost(canvas);
        // A paused choreographer holds the animation frames, so the overlay window stays added
        // while the next checks run.
        ShadowChoreographer.setPaused(true); // hold the animation so the shown window can be seen
        // 200 ms of main-looper time lets the service's scheduled work find the frame, save it and
        // show it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        File[] saved = pictures.listFiles();
        // Exactly one file is expected, so the Pictures directory must start empty.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        byte[] png = Files.readAllBytes(saved[0].toPath());
        Bitmap shot = BitmapFactory.decodeByteArray(png, 0, png.length);
        DisplayMetrics metrics = service.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, shot.getWidth());
        assertEquals(metrics.heightPixels, shot.getHeight());
        // A red pixel in the bottom-right corner shows the whole frame reached the saved image,
        // down to its last row and column.
        assertEquals(Color.RED, shot.getPixel(shot.getWidth() - 1, shot.getHeight() - 1));
        assertEquals(1, windows.getViews().size());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) windows.getViews().get(0).getLayoutParams()).type);
        assertFalse(shadowOf(service).isStoppedBySelf());

        ShadowChoreographer.setPaused(false);
        // Three seconds of looper time let the animation finish, which removes the window and
        // makes the service stop itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(windows.getViews().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void service_stoppedBeforeAFrame_dropsItsChecksAndClosesTheReader() throws Exception {
        ServiceController<DLS_FloatWindowsService> c = Robolectric.buildService(DLS_FloatWindowsService.class).create();
        ImageReader reader = (ImageReader) field(DLS_FloatWindowsService.class, c.get(), "imageReader");
        // Destroying the service before any frame arrives must leave no task queued and close the
        // reader, so its surface becomes invalid.
        c.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        assertFalse(reader.getSurface().isValid());
    }

    @Test
    public void animator_secondShowEndsTheFirstRunWithItsOwnCallback() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<String> calls = new ArrayList<>();
        ScreenshotAnimator animator = new ScreenshotAnimator(app);
        // The first run is still going when the second show comes, because the paused
        // choreographer keeps it from ending.
        ShadowChoreographer.setPaused(true); // the first run is still going when the second comes
        animator.show(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), record("first", calls), true, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Bitmap second = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        animator.show(second, record("second", calls), true, true);
        // The second show ends the first run through the first run's own callback, with true,
        // before reporting its own start.
        assertEquals(Arrays.asList("first started", "first finished true", "second started"), calls);
        // Only one window exists, and its image now shows the second bitmap.
        ImageView shot = windows.getViews().get(0).findViewById(R.id.global_screenshot);
        assertSame(second, ((BitmapDrawable) shot.getDrawable()).getBitmap());
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Index 3 is the fourth call, made when the second run ends after the choreographer is
        // resumed.
        assertEquals("second finished true", calls.get(3));
        assertTrue(windows.getViews().isEmpty());
    }

    private static ScreenshotAnimator.ScreenshotCallback record(String name, List<String> calls) {
        // Records each callback as text in the shared list, so the order of calls across both runs
        // can be checked.
        return new ScreenshotAnimator.ScreenshotCallback() {
            public void onFinished(boolean completed) {
                calls.add(name + " finished " + completed);
            }

            public void onStarted() {
                calls.add(name + " started");
            }
        };
    }
}
